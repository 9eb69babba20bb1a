/*
 * Shows the about screen: up to three book blurbs with cover buttons, contact and legal buttons,
 * and the app and database version. Each blurb is an HTML string resource wrapped in BIBLI_FORMAT
 * and loaded into a WebView. The second and third blocks are built only when their strings are
 * non-empty; otherwise their rows are removed from the layout. Tapping a small cover copies that
 * cover into imageButton2 and advances the ViewAnimator, and tapping imageButton2 goes back. All
 * these handlers depend on viewAnimator being set up at the start of onCreate.
 */
package com.fenritec.vwl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

public class Info extends Activity {
    /**
     * The blurb text replaces %1$s inside a div that fixes font, size and colour, so every WebView
     * renders in the same style.
     */
    private static final String BIBLI_FORMAT = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><head></head><body><div STYLE=\"font-family:'.Helvetica NeueUI'; font-size: 14px;color:Black\">%1$s</div></body>";   // HTML wrapper for the WebView texts
    private GlossarApp app; // the application

    private ViewAnimator viewAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        app = (GlossarApp) getApplication();

        viewAnimator = (ViewAnimator) findViewById(R.id.InfoViewAnimator);
        // These animations run on every showNext and showPrevious: the current child shrinks to
        // the middle and the next one grows from it.
        viewAnimator.setOutAnimation(app, R.anim.shrink_to_middle);
        viewAnimator.setInAnimation(app, R.anim.grow_from_middle);


        final WebView text = (WebView) findViewById(R.id.bibliLabel);

        // swallow move events so the text does not scroll
        text.setOnTouchListener(new View.OnTouchListener() {
                                    // Returning true only for ACTION_MOVE consumes drags, so the
                                    // WebView does not scroll, while taps and other events still
                                    // reach it.
                                    public boolean onTouch(View v, MotionEvent event) {
                                        return (event.getAction() == MotionEvent.ACTION_MOVE);
                                    }
                                });
        text.setVerticalScrollBarEnabled(false);
        text.setBackgroundColor(getResources().getColor(R.color.background_color));
        // UTF-8 is named both in the MIME type and as the encoding argument, so non-ASCII
        // characters in the resource text are read as UTF-8.
        text.loadData(String.format(BIBLI_FORMAT, getResources().getText(R.string.info1)),"text/html; charset=UTF-8", "UTF-8");

        // With no book URL the button is made INVISIBLE, which keeps its space in the layout; the
        // second and third blocks below remove their views instead.
        if (getString(R.string.infoBookUrl).length() > 0) {
            Button info_for_book = (Button) findViewById(R.id.info_for_book);
            info_for_book.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.infoBookUrl)));
                    startActivity(i);
                }
            });
        } else {
            findViewById(R.id.info_for_book).setVisibility(View.INVISIBLE);
        }

        ImageButton imageButton1 = ((ImageButton) findViewById(R.id.imageButton1));
        // Drawables are looked up by name at runtime, so the build must contain cover1, and cover2
        // or cover3 when those blocks are shown; getIdentifier returns 0 for a missing name.
        imageButton1.setImageResource(getResources().getIdentifier("cover1", "drawable", getPackageName()));

        // The second block depends only on info2 being non-empty; its button opens infoBookUrl2
        // without checking that string.
        if (getResources().getText(R.string.info2).length()>0) {

            final WebView text2 = (WebView) findViewById(R.id.bibliLabel2);
            text2.setBackgroundColor(getResources().getColor(R.color.background_color));
            text2.loadData(String.format(BIBLI_FORMAT, getResources().getText(R.string.info2)),"text/html; charset=UTF-8", "UTF-8");

            Button info_for_book2 = (Button) findViewById(R.id.info_for_book2);
            info_for_book2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.infoBookUrl2)));
                    startActivity(i);
                }
            });

            ImageButton imageButton2 = ((ImageButton) findViewById(R.id.imageButton12));
            imageButton2.setImageResource(getResources().getIdentifier("cover2", "drawable", getPackageName()));
            // Puts the tapped cover into imageButton2 before advancing the animator;
            // imageButton2's own click flips back.
            imageButton2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((ImageButton) findViewById(R.id.imageButton2)).setImageResource(getResources().getIdentifier("cover2", "drawable", getPackageName()));
                    viewAnimator.showNext();
                }
            });
        } else {
            // The row and the button are both removed from their parents, not hidden, so no gap is
            // left; each parent is looked up separately because the two views need not share one.
            LinearLayout row =  (LinearLayout) findViewById(R.id.horizontal2);
            ViewManager parent = (ViewManager) row.getParent();
            parent.removeView(row);
            Button button = (Button) findViewById(R.id.info_for_book2);
            parent = (ViewManager) button .getParent();
            parent.removeView(button);
        }

        // The third block follows the second, keyed on info3 and using infoBookUrl3 and the cover3
        // drawable.
        if (getResources().getString(R.string.info3).length()>0) {
            final WebView text3 = (WebView) findViewById(R.id.bibliLabel3);
            text3.loadData(String.format(BIBLI_FORMAT,getResources().getText(R.string.info3)),"text/html; charset=UTF-8", "UTF-8");

            Button info_for_book3 = (Button) findViewById(R.id.info_for_book3);
            info_for_book3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.infoBookUrl3)));
                    startActivity(i);
                }
            });

            ImageButton imageButton3 = ((ImageButton) findViewById(R.id.imageButton13));
            imageButton3.setImageResource(getResources().getIdentifier("cover3", "drawable", getPackageName()));
            imageButton3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((ImageButton) findViewById(R.id.imageButton2)).setImageResource(getResources().getIdentifier("cover3", "drawable", getPackageName()));
                    viewAnimator.showNext();
                }
            });
        } else {
            LinearLayout row =  (LinearLayout) findViewById(R.id.horizontal3);
            ViewManager parent = (ViewManager) row.getParent();
            parent.removeView(row);
            Button button = (Button) findViewById(R.id.info_for_book3);
            parent = (ViewManager) button .getParent();
            parent.removeView(button);
        }

        Button hep_web_site =  (Button) findViewById(R.id.hep_web_site);
        hep_web_site.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.webstring)));
                startActivity(i);
            }
        });

        Button hep_phone = (Button) findViewById(R.id.hep_phone);
        hep_phone.setText("Telefon: "+getResources().getString(R.string.telstring));
        hep_phone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getResources().getString(R.string.telstring)));
                startActivity(i);
            }
        });

        Button hep_mail = (Button) findViewById(R.id.hep_mail);
        hep_mail.setText("E-Mail: "+getResources().getString(R.string.infoMail));
        hep_mail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_SEND through a chooser lets the user pick any app that accepts text/html,
                // with the recipient filled in from infoMail.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/html");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.infoMail)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.helpFeedbackSubject));

                startActivity(Intent.createChooser(emailIntent,"Email:"));
            }
        });

        Button hep_agb = (Button) findViewById(R.id.hep_agb);
        hep_agb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.info_hep_agb_url)));
                startActivity(i);
            }
        });

        Button hep_datenschutz = (Button) findViewById(R.id.hep_datenschutz);
        hep_datenschutz.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.info_hep_datenschutz_url)));
                startActivity(i);
            }
        });

        // The first cover was set up above; only its click action is added here.
        imageButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ImageButton) findViewById(R.id.imageButton2)).setImageResource(getResources().getIdentifier("cover1", "drawable", getPackageName()));
                viewAnimator.showNext();
            }
        });

        // imageButton2 shows whichever cover was tapped last; tapping it returns the animator to
        // its previous child.
        ImageButton imageButton2 = ((ImageButton) findViewById(R.id.imageButton2));
        imageButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                viewAnimator.showPrevious();
            }
        });

        // If the package lookup throws NameNotFoundException, the stack trace is only printed and
        // the version field keeps its layout text.
        try {
            EditText versionNumber = (EditText) findViewById(R.id.version_number);
            // Example: versionName "1.2" gives "version 1.2 - 77"; the suffix is the database
            // version.
            versionNumber.setText("version "+ app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName + " - " + DbHelper.DB_VERSION);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        EditText credit = (EditText) findViewById(R.id.fenritec_credit);
        // Opens a chooser for a mail to a fixed address, with no subject or body.
        credit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] TO = {"info@developer.example"};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");

                emailIntent .setData(Uri.parse("mailto:"));
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);

                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            }
        });

    }

}
