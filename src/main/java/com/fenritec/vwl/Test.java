/*
 * Runs one test question of a chapter. It loads the next question from the app's database helper
 * and shows it either as a cloze page inside a WebView or as a list of selectable answers. The
 * first press of "weiter" checks the input and the second press moves on. For cloze questions the
 * HTML page talks back by navigating to URLs that the WebViewClients intercept; the reported
 * answers collect in givenAnswers and givenAnswerStrings, and doCheck compares them with the
 * answerStrings built in onCreate. For choice questions MyAdapter draws the rows and stores
 * selections on the Answer objects, and gotoNextQuestion turns the star score into the next screen
 * inside the tab.
 */
package com.fenritec.vwl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs as a child of a TabGroupActivitiy: onCreate inflates through getParent(), and every
 * navigation casts getParent() to that type.
 */
public class Test extends Activity {

	/**
	 * Created only for non-cloze questions; doCheck calls notifyDataSetChanged on it only in that
	 * case.
	 */
	public MyAdapter adapter;
	private Question question;
	private int chapter;
	private int volume;
	private View viewToLoad;
	private ListView listView;
	/**
	 * False until the first press of "weiter". doCheck then sets it, the adapter switches to
	 * result views and the next press calls gotoNextQuestion.
	 */
	private Boolean isChecked;
	private GlossarApp app;
	/**
	 * The cloze WebView that the layout handlers resize. It is clozeView2 while answering and is
	 * switched to clozeView1 just before doCheck loads the checker page into it.
	 */
	private WebView clozeView;
	private ScrollView clozeScrollView;
	private ViewAnimator viewAnimator;
	private ImageButton bigImage;
	/**
	 * One entry per placeholder in the question text, in order; each holds the accepted answers
	 * for that field joined with "___".
	 */
	private ArrayList<String> answerStrings;
	/**
	 * Per field, whether the value the page last reported equals one accepted answer exactly, case
	 * included; only the clozeView2 URL handler fills it.
	 */
	private ArrayList<Boolean> givenAnswers;
	/**
	 * Per field, the decoded text the page last reported; doCheck pads this list and fills empty
	 * entries with underscores.
	 */
	private ArrayList<String> givenAnswerStrings;
	private static final String TAG = "TestsOverview";
	/**
	 * Marker placed once around the whole cloze text and doubled around each field, so the HTML
	 * pages can locate the fields.
	 */
	private static final String BORDER = "bORDER"; 

	private WebView clozeView1;
	private WebView clozeView2;
	/**
	 * Width passed to the cloze page and used by doCheck for the underscore placeholder of an
	 * empty field.
	 */
	private int fieldLength;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        	super.onCreate(savedInstanceState);

        	// Inflates with the parent activity as context; the root is kept in viewToLoad for all
        	// later lookups, including those in doCheck.
        	viewToLoad = LayoutInflater.from(this.getParent()).inflate(R.layout.activity_test, null);
        	setContentView(viewToLoad);
        	
        	clozeView1 = (WebView) viewToLoad.findViewById(R.id.clozeWebview);
        	clozeView2 = (WebView) viewToLoad.findViewById(R.id.clozeWebview2);
        	// clozeView2 receives the answering page, while clozeView1 is kept for the checker
        	// page.
        	clozeView = clozeView2;                           
        	clozeScrollView = (ScrollView) viewToLoad.findViewById(R.id.clozeScrollView);
        	// The scroll view holding clozeView1 stays hidden until the first press of "weiter".
        	clozeScrollView.setVisibility(View.GONE);
        	listView = (ListView) viewToLoad.findViewById(R.id.TestListView);
        	listView.setVisibility(View.GONE);

     		isChecked = false;
     		app = (GlossarApp) 	getApplication();
    		
    		viewAnimator = (ViewAnimator) viewToLoad.findViewById(R.id.InfoViewAnimator);
    		// showNext (from the thumbnail or a "ZoomImage" URL) flips to the large image and a
    		// tap on it flips back with showPrevious, both using these animations.
    		viewAnimator.setOutAnimation(app, R.anim.shrink_to_middle);
    		viewAnimator.setInAnimation(app, R.anim.grow_from_middle);
    		
    		bigImage = (ImageButton) viewToLoad.findViewById(R.id.bigImage);
    		bigImage.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {

    				viewAnimator.showPrevious();
    			}
    		});
               
     		// Both default to 0 when the intent carries no value; they select the question and the
     		// chapter whose star score is computed.
     		chapter = getIntent().getIntExtra("chapter",0);
     		volume = getIntent().getIntExtra("volume",0);

        	// Returns the next question together with the solved and total counts used in the
        	// header.
        	question = app.dbHelper.getNextQuestion(chapter,volume);

         	final TextView header = (TextView)findViewById(R.id.header);
        	// For example, solvedQuestionsInChapter 3 and allQuestionsInChapter 12 give "Frage 4
        	// von 12".
        	header.setText("Frage " + (question.solvedQuestionsInChapter+1) + " von " + question.allQuestionsInChapter);

        	Button weiter = (Button) viewToLoad.findViewById(R.id.weiter);
        	
        	weiter.setOnClickListener(new View.OnClickListener() {

            	public void onClick(View v1) {

            		if(isChecked){
            			gotoNextQuestion();
            		}else{
            			
                    	// Switches the target before doCheck, so the checker page goes into
                    	// clozeView1 while clozeView2, holding the user's input page, is hidden.
                    	clozeView = clozeView1;
                     	clozeScrollView.setVisibility(View.VISIBLE);
                     	clozeView2.setVisibility(View.GONE);
            			doCheck();
            		}
            	}

        	});
    		
        	// Any type starting with "Cloze", including "Cloze2" types and types containing
        	// "Reusable", takes the WebView path; every other type uses the list.
        	if(question.type.startsWith("Cloze")){
        		ViewManager removeFrom = (ViewManager) listView.getParent();
        		// In the cloze case the list is removed from its parent rather than only hidden.
        		removeFrom.removeView(listView);
        		
        		TextView title = (TextView) viewToLoad.findViewById(R.id.title);
    			title.setVisibility(View.VISIBLE);
    			title.setText(Html.fromHtml(question.title));
        		
        		// Forwards the page's JavaScript console output to logcat.
        		clozeView1.setWebChromeClient(new WebChromeClient() {
        			public boolean onConsoleMessage(ConsoleMessage cm) {
        				Log.d("MyApplication", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
        				return true;
        			}
        		});
        		
        		clozeView1.getSettings().setJavaScriptEnabled(true);
        		
            	
        		clozeView2.setWebChromeClient(new WebChromeClient() {
        			public boolean onConsoleMessage(ConsoleMessage cm) {
        				Log.d("MyApplication", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
        				return true;
        			}
        		});
        		clozeView2.getSettings().setJavaScriptEnabled(true);        
        		
        		// clozeView1 only ever shows the checker page, so its client handles layout and
        		// zoom messages but never reads answers.
        		clozeView1.setWebViewClient(new WebViewClient(){
        			@Override
        			public void onPageFinished(WebView view, String title) {

        				Log.d(TAG, "onPageFinished");
        				super.onPageFinished(view,  title);
              		}
        			
        			@Override
		                public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url){
		                   	Log.d(TAG, "-shouldOverrideUrlLoading---> "+url);

		                   	// Tested in this order, so a URL containing both "OffsetHeight" and
		                   	// "Finished" counts as "OffsetHeight".
		                   	if(url.contains("OffsetHeight")){

		                   		// The height change runs 300 ms later through a Handler on the UI
		                   		// thread instead of inside the callback.
		                   		new android.os.Handler().postDelayed(
		                   			    new Runnable() {
		                   			        public void run() {

		                                       	ViewGroup.LayoutParams params1 = clozeView1.getLayoutParams();
		                        			params1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		                        			clozeView1.setLayoutParams(params1);
     		                   			    }
		                   			}, 300);
		                   	}else if(url.contains("Finished")){
		                   		new android.os.Handler().postDelayed(
		                   			    new Runnable() {
		                   			        public void run() {

		                                       	ViewGroup.LayoutParams params1 = clozeView1.getLayoutParams();
		                        			params1.height = ViewGroup.LayoutParams.MATCH_PARENT;
		                        			clozeView1.setLayoutParams(params1);
		                   			    }
		                   			}, 300);
		                   	}else if(url.contains("ZoomImage")){
		                   		// Flips the animator to the large image that was already set in
		                   		// bigImage.
		                   		viewAnimator.showNext();		                   		
		                   	}
		                   	return true;
		             }			        		
        		});        		

        		// Serves the answering page: besides the layout and zoom messages, it parses any
        		// other URL as a report of the answers currently entered.
        		clozeView2.setWebViewClient(new WebViewClient(){
        			
        			@Override
        			public void onPageFinished(WebView view, String title) {

        				Log.d(TAG, "onPageFinished");
        				super.onPageFinished(view,  title);
              		}
        			
        			@Override
		                public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url){
		                   	Log.d(TAG, "-shouldOverrideUrlLoading---> "+url);

		                   	if(url.contains("OffsetHeight")){

		                   		new android.os.Handler().postDelayed(
		                   			    new Runnable() {
		                   			        public void run() {

		                                       	// Resizes whatever clozeView points to at run time,
		                                       	// so after the first press of "weiter" these
		                                       	// messages resize clozeView1.
		                                       	ViewGroup.LayoutParams params1 = clozeView.getLayoutParams();
		                        			params1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		                        			clozeView.setLayoutParams(params1);
		                   			    }
		                   			}, 300);
		                   	}else if(url.contains("Finished")){
		                   		new android.os.Handler().postDelayed(
		                   			    new Runnable() {
		                   			        public void run() {

		                                       	ViewGroup.LayoutParams params1 = clozeView.getLayoutParams();
		                        			params1.height = ViewGroup.LayoutParams.MATCH_PARENT;
		                        			clozeView.setLayoutParams(params1);
		                   			    }
		                   			}, 300);
		                   	}else if(url.contains("ZoomImage")){
		                   		viewAnimator.showNext();
		                   		
		                   	}else{
		                   		// the page reports the given answers as query parameters "index=answer"
		    					Pattern pattern = Pattern.compile("\\?.*$");
		                   		// Takes everything from the first '?' to the end; group() needs
		                   		// find() to succeed, so the reported URL is expected to carry a
		                   		// query.
		                   		Matcher matcher = pattern.matcher(url);
		                   		matcher.find();

		                   		Log.d(TAG,"=====>> "+matcher.group());

		                   		
		                   		// Drops the '?' and splits on '&'; for example, "?0=Haus&1=" gives
		                   		// "0=Haus" and "1=".
		                   		String[] pairs = matcher.group().substring(1).split("&");
		                			for(String s: pairs){
		                				
		                				Log.d(TAG,"==  ===>> "+s);
		                				// Skips empty pairs, such as those produced by a trailing
		                				// '&'.
		                				if (s.equalsIgnoreCase("")){
		                					continue;
		                				}
		                				// Strips a trailing "___" separator from the pair before
		                				// splitting it.
		                				if(s.endsWith("___")){
			                				s = s.substring(0, s.length()-3);
		                				}
		                				Log.d(TAG,"==  ===>> "+s);
		                				String[] keyValue = s.split("=");
		                				// String.split drops trailing empty strings, so "1="
		                				// yields only ["1"]; the value is then set to "" so the
		                				// field is recorded as empty.
		                				if(keyValue.length==1){
		                					String key = keyValue[0];
		                					keyValue = new String[2];
		                					keyValue[0] = key;
		                					keyValue[1] = "";
		                				}
		                				Log.d(TAG,"=====>> keyValue: "+Arrays.toString(keyValue));
		                				
		                				// The list grows by at most one slot per pair, so field
		                				// indices are expected to arrive consecutively from 0.
		                				if(givenAnswers.size()-1<Integer.parseInt(keyValue[0])){
		                					givenAnswers.add(null);
		                				}
		                				Log.d(TAG, "TESTTEST : "+ answerStrings.get(Integer.parseInt(keyValue[0]))+" - "+ URLDecoder.decode(keyValue[1]));
		                				
		                				// Starts as wrong and becomes true only on an exact match
		                				// with one alternative. For example, accepted
		                				// "Haus___Gebäude" with value "Haus" gives true, while
		                				// "haus" gives false.
		                				givenAnswers.set(Integer.parseInt(keyValue[0]), false);
		                				
		                				for (String correctAnswer : answerStrings.get(Integer.parseInt(keyValue[0])).split("___")) {
		                					
			                				Log.d(TAG, "TESTTEST : "+ correctAnswer+" - "+ URLDecoder.decode(keyValue[1]));
			                				if(correctAnswer.equals(URLDecoder.decode(keyValue[1]))){
					                			givenAnswers.set(Integer.parseInt(keyValue[0]), true);
			                				}
		                				}
		                				// Same growth rule as givenAnswers; the stored decoded
		                				// value is what doCheck later evaluates.
		                				if(givenAnswerStrings.size()-1<Integer.parseInt(keyValue[0])){
		                					givenAnswerStrings.add(null);
		                				}
		                				givenAnswerStrings.set(Integer.parseInt(keyValue[0]), URLDecoder.decode(keyValue[1]));
		                				
		                			}

		                	
		                		Log.d(TAG,"=====>> givenAnswers: "+Arrays.toString(givenAnswers.toArray()));
		                		Log.d(TAG,"=====>> givenAnswerStrings: "+Arrays.toString(givenAnswerStrings.toArray()));
		                	}
		                	return true;
		             }			        		
    		});
        		
            	// Masks to the low 24 bits and prints six upper-case hex digits, so 0xFFF5F5F5
            	// gives "F5F5F5"; the '#' is then removed because the page receives the colour
            	// without it.
            	String hex = "#" + String.format("%06X", (0xFFFFFF & getResources().getInteger(R.color.background_color)));
            	hex = hex.substring(1);//get rid of #
      			Log.d(TAG,"question: " + question.question);

      			
    			// Matches one-character placeholders such as "{a}"; each occurrence is a separate
    			// input field, so a letter used twice makes two fields.
    			Pattern fieldPattern = Pattern.compile("\\{\\w\\}");
        		Matcher fieldPatternMatcher1 = fieldPattern.matcher(question.question);
        		fieldLength = 0;
        		
   				ArrayList<String> answerStringsTemplate = new ArrayList<String>();
        		answerStrings = new ArrayList<String>();
        		
        		ArrayList<String> distraktor = new ArrayList<String>();
        		
        		givenAnswerStrings = new ArrayList<String>();
        		givenAnswers = new ArrayList<Boolean>();

				// Adds one empty accepted-answer entry per placeholder, aligned by index with
				// answerStringsTemplate.
				while(fieldPatternMatcher1.find()){
					answerStringsTemplate.add(fieldPatternMatcher1.group().substring(1,2));
	    			answerStrings.add("");
        		}
        		Log.d(TAG,"answerStrings: "+Arrays.toString(answerStringsTemplate.toArray()));
        		
    			String questionString = question.question;
    			
    			
    			// Reads each answer as a letter, one separator character, then the text;
    			// substring(2) takes the text, and every answer starts out as a possible
    			// distractor.
    			for(Answer answer: question.answers){
    				distraktor.add(answer.answer.substring(2));
    			}
    			for(Answer answer: question.answers){
    				Log.d(TAG,"answer------: " + answer.answer);
     			}
    			
    			for (Answer answer : question.answers){
    				Log.d(TAG,"answer: " + answer.answer);
    				String buchstabe = answer.answer.substring(0, 1);
    				String answerString = answer.answer.substring(2);
    				// Replaces every "{letter}" with the text from getAnswerTextWithPrefix,
    				// wrapped in doubled BORDER markers.
    				questionString = questionString.replace("{"+buchstabe+"}", BORDER + BORDER + question.getAnswerTextWithPrefix(buchstabe) + BORDER + BORDER);
        			Log.d(TAG,"questionString: " + questionString);
        			
        			// Tracks the length of the longest answer text in fieldLength.
        			if(answerString.length()>fieldLength){
        				fieldLength = answerString.length();
        			}
        			Log.d(TAG,"Question: " + question.testID + " ");
        			
        			// Appends this answer to every field whose letter matches, joining
        			// alternatives with "___", and drops its text from the distractors. For the
        			// question "Das {a} ist {b}." with answers "a:Haus", "b:groß", "a:Gebäude" and
        			// "c:klein", the result is answerStrings ["Haus___Gebäude", "groß"] and
        			// distraktor ["klein"].
        			for (int j =0;j<answerStringsTemplate.size();j++){
            			Log.d(TAG,"answerStringsTemplate[j]: " + answerStringsTemplate.get(j));

        				if(answerStringsTemplate.get(j)!=null && answerStringsTemplate.get(j).equals(buchstabe)){
        					if(!answerStrings.get(j).equals("")){
        						answerStrings.set(j, answerStrings.get(j) + "___");
        					}
        					answerStrings.set(j, answerStrings.get(j) + answerString);

        					// correct answers are no distractors
        					for (Iterator it = distraktor.iterator(); it.hasNext();){
        					    String value = (String) it.next();
        					    if (value.equals(answerString))
        					        it.remove();
        					 }
        				}
        			}

    			}

    			Log.d(TAG,"answerStrings: "+Arrays.toString(answerStrings.toArray()));
    			Log.d(TAG,"distraktor: "+distraktor);
    			

    			// Wraps the whole text in one BORDER on each side.
    			questionString = BORDER+ questionString + BORDER;

    			Log.d(TAG,"questionString: " + questionString);
    			
    			String questionUrlencoded = null;
    			try {
    				// Encodes as UTF-8, which every Java platform must support, so the catch is
    				// not reached in practice.
    				questionUrlencoded = URLEncoder.encode(questionString, "utf-8");
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    			}         
    			String distraktorUrlencoded = "";
    			try {
    				// Joins the distractors with "___", the same separator used for alternatives.
    				distraktorUrlencoded = URLEncoder.encode(TextUtils.join("___",distraktor), "utf-8");
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    			}      
    			
    			String image1Urlencoded = "";
				if(question.image1 != null){
					try {
						// Only the part before '|' is the asset path. Its dots become "%2E" and
						// the whole string is URL-encoded, so "img/a.png|Text" is sent as
						// "..%2Fimg%2Fa%252Epng".
						image1Urlencoded = URLEncoder.encode("../"+question.image1.split("\\|")[0].replace(".", "%2E"), "utf-8");

						// The text after '|' becomes the caption; without one, the caption view is
						// hidden.
						String[] imageInfo = question.image1.split("\\|");
						if(imageInfo.length>1){
							TextView imageText = (TextView) findViewById(R.id.imageInfo);
							imageText.setText(imageInfo[1]);
						}else{
							TextView imageText = (TextView) findViewById(R.id.imageInfo);
							imageText.setVisibility(View.GONE);
						}
						try {
							// Loads the same asset path as the large image shown when the animator
							// flips.
							bigImage.setImageDrawable(getAssetImage(Test.this, imageInfo[0]));
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}         

				// The length sent to the page is 10, whatever the longest answer was.
				fieldLength = 10;
      			
    			// The page name comes from getdndClient(). The query carries the encoded text, the
    			// length, the colour without '#', the distractors and the image path.
    			final String url = String.format("file:///android_asset/"+question.getdndClient()+".html?question=%s&length=%d&color=%s&distraktor=%s&image1=%s",questionUrlencoded,fieldLength,hex,distraktorUrlencoded,image1Urlencoded);
    			
    			String type="";
    			// "Cloze2" types append type=cloze2 and types containing "Reusable" append
    			// reusable=t, both after the formatted part.
    			if(question.type.startsWith("Cloze2")){
    				type = "&type="+"cloze2";
    				Log.d(TAG,"Cloze2222222222222");	

    			}
    			String reusable = "";
    			if(question.type.contains("Reusable")){
    				reusable = "&reusable="+"t";
    				Log.d(TAG,"Reusable");	

    			}
    			String urlWithType = url + type + reusable;

    			
				Log.d(TAG,"url: " + urlWithType);	

				
				Log.d(TAG,"Cloze2222222222222!!!!!!!! " + question.type);	

				
          		// clozeView is still clozeView2 here, so the input page loads into the view whose
          		// client parses answers.
          		clozeView.loadUrl(urlWithType);
				Log.d(TAG,"ddddddddd222222222222");	

        	}else{
    		// Builds one map per row: "viewType" picks the row layout in MyAdapter, "t" holds HTML
    		// text and "answerIndex" links an answer row to question.answers.
    		listView.setVisibility(View.VISIBLE);
        //Create the data to pass to adaptor
			ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

			
			 { HashMap<String, String> item = new HashMap<String, String>();
			   // Row type 0 holds the title.
			   item.put("t", question.title); 
			   item.put("viewType", String.valueOf(0));
			   data.add(item); }
			 
			 if(question.type.startsWith("Cloze")){
				 
				 { HashMap<String, String> item = new HashMap<String, String>();
				   item.put("t", question.title); 
				   item.put("viewType", String.valueOf(1));
				   data.add(item); } 
				 
			 }else{
			 
				 { HashMap<String, String> item = new HashMap<String, String>();
				   // Row type 1 holds the question text, which MyAdapter draws together with the
				   // optional image.
				   item.put("t", question.question);
				   item.put("viewType", String.valueOf(1));
				   data.add(item); } 
	
				 { HashMap<String, String> item = new HashMap<String, String>();
				 // Row type 4 carries no text; until the check it is drawn with the empty layout.
				 item.put("viewType", String.valueOf(4));
				 data.add(item); }
	
	
			   // Adds one type 2 row per answer, with its index into question.answers.
			   for (int i =0;i<question.answers.length;i++){
				 { HashMap<String, String> item = new HashMap<String, String>();
				   item.put("t", question.answers[i].answer); 
				   item.put("viewType", String.valueOf(2));
				   item.put("answerIndex", String.valueOf(i)); 
				   data.add(item); }
	
				   }
	
			   
			   // Adds a type 6 explanation row only when an explanation exists; like the header
			   // row, it stays empty until the check.
			   if(question.explanation.length()>0){
				   { HashMap<String, String> item = new HashMap<String, String>();
				   item.put("t", question.explanation); 
				   item.put("viewType", String.valueOf(6));
				   data.add(item); }
				   }
			 }
	
		   Log.d(TAG,"data" + data);
	
			// chapter_row is only the base resource; getView inflates its own layout for each row
			// type.
			adapter = new MyAdapter(this, R.layout.chapter_row,data);
				//set content area
			listView.setAdapter(adapter);
			listView.setScrollContainer(false);
			
        	}
        	
        }
    
    /**
     * Turns the count of questions marked for stars into a star level, stores a changed level and
     * chooses the screen that replaces this one.
     */
    protected void gotoNextQuestion(){
    	
		
		int score = app.dbHelper.countMarkedForStars(chapter,volume);
		int storedScore = app.dbHelper.getChapter(chapter, volume).hepStarsTests;
		// For example, 8 marked out of 10 questions gives 0.8, which passes 0.5 and 0.75 but not
		// 0.95, so newScore is 2 with the 75% message.
		float ratio = (float) score/(float) app.dbHelper.countQuestions(chapter,volume);
		int newScore = 0;
		String reason ="";
		// The thresholds are tested in rising order so the highest one reached wins; below 0.5 the
		// level is 0 and the reason stays empty.
		if(ratio>=0.5){
			reason = "Sie haben mehr als 50% der Fragen richtig beantwortet und einen hep-Stern gewonnen";
			newScore = 1;
		}
		if(ratio>=0.75){
			reason = "Sie haben mehr als 75% der Fragen richtig beantwortet und einen hep-Stern gewonnen";
			newScore = 2;
		}
		if(ratio>=0.95){
			reason = "Sie haben mehr als 95% der Fragen richtig beantwortet und einen hep-Stern gewonnen";
			newScore = 3;
		}

		// Stores any changed level, including a lower one, and keeps its message; an unchanged
		// level clears the reason so no new-star notice is passed on.
		if(!((newScore)==storedScore)){
			app.dbHelper.setHepStarsQuestions(chapter, volume,newScore);
		}else{
			reason = "";
		}
		
		// After the last question, a subtotal screen flagged as the end result is opened.
		if((question.solvedQuestionsInChapter+1) == question.allQuestionsInChapter){
			Intent intent = new Intent(listView.getContext() , TestSubtotal.class)
			.putExtra("chapter", question.chapter)
			.putExtra("volume", question.volume);
			intent.putExtra("INTENT_REASON_FOR_NEW_STAR", reason	);
			intent.putExtra("INTENT_IS_ENDRESULT", true);
			// Starts the screen under the id "tests" in the parent's local activity manager with
			// FLAG_ACTIVITY_CLEAR_TOP, then puts its decor view in place of this one inside the
			// tab.
			View view = ((TabGroupActivitiy)getParent()).group.getLocalActivityManager().startActivity("tests", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			((TabGroupActivitiy)getParent()).group.replaceView(view);				        	
 
		}else if(!getString(R.string.StatisticType).equalsIgnoreCase("NoStars") && ((question.solvedQuestionsInChapter+1) % 10 == 0 || reason.length()>1 )){

			// Reached only when stars are enabled (StatisticType is not "NoStars") and either the
			// question number is a multiple of ten, such as 10 or 20, or a changed level produced
			// a reason.
			Intent intent = new Intent(listView.getContext() , TestSubtotal.class)
			.putExtra("chapter", question.chapter)
			.putExtra("volume", question.volume);
			intent.putExtra("INTENT_REASON_FOR_NEW_STAR", reason	);
			View view = ((TabGroupActivitiy)getParent()).group.getLocalActivityManager().startActivity("tests", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			((TabGroupActivitiy)getParent()).group.replaceView(view);				        	
			
        	
		}else{
				// Otherwise a new Test is started, which fetches the following question itself in
				// onCreate.
				Intent test = new Intent(listView.getContext() , Test.class)
				.putExtra("chapter", question.chapter)
				.putExtra("volume", question.volume);

				View view = ((TabGroupActivitiy)getParent()).group.getLocalActivityManager().startActivity("tests", test.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				((TabGroupActivitiy)getParent()).group.replaceView(view);				        	
			
		}
    }
    
    /**
     * Evaluates the current input, switches the views into their result state and saves the
     * question with question.save().
     */
    protected void doCheck(){
    	
    	final WebView explanationView;
    	// The adapter's row drawing and the weiter handler both read this flag.
    	isChecked = true;

		Log.d(TAG, "doCheck");	
    	
    	if(question.type.startsWith("Cloze")){
    		String answerCheckerString = "";

    		// Starts as correct and is cleared by any unmatched part; an empty report counts as
    		// wrong.
    		question.answeredcorrectly = true;
    		
    		String answeredString = "";
    		
    		
    		if(givenAnswers.size()==0){
					question.answeredcorrectly = false;
    		}
    		Log.d(TAG,"=====>> answerStrings XXX: "+ Arrays.toString(answerStrings.toArray()));
    		Log.d(TAG,"=====>> givenAnswerStrings XXX: "+ Arrays.toString(givenAnswerStrings.toArray()));
    		// Loops only over the fields the page has reported.
    		for(int i=0;i<givenAnswerStrings.size();i++){
    			// This local array hides the field of the same name and holds the "___"-separated
    			// parts of one field's text.
    			String[] givenAnswers = givenAnswerStrings.get(i).split("___");
    			String[] answers = answerStrings.get(i).split("___");
    			
    			
    			ArrayList<String> partResults = new ArrayList<String>();
    			for(int j=0;j<givenAnswers.length;j++){
    				partResults.add("0");
    				Log.d(TAG,"=====>> rr XXX: "+ Arrays.toString(partResults.toArray()));
    				
    				for (String correctAnswer : answers) {
	    				// Unlike the URL handler, this comparison ignores case.
	    				if(correctAnswer.equalsIgnoreCase(givenAnswers[j])){
	    					
	    					partResults.set(j, "1");
	    				}		
	    			}
    				
    				if(partResults.get(j).equalsIgnoreCase("0")){
    					question.answeredcorrectly = false;
    				}
    			}

    			// Adds one group per field, with the parts joined by "___" and each group followed
    			// by ','. Reported ["Haus", "klein"] against ["Haus___Gebäude", "groß"] gives
    			// "1,0," and marks the question wrong.
    			answeredString += TextUtils.join("___",partResults)+",";

    		}

			Log.d(TAG,"=====>> givenAnswersString XXX: "+ answeredString);
    		
    		// Lazily matches the text up to and including each placeholder: "Das {a} ist {b}."
    		// yields "Das {a}" and " ist {b}", which leaves "." as the tail.
    		Matcher patternMatcher = Pattern.compile(".*?\\{\\w\\}",Pattern.DOTALL).matcher(question.question);
    		String answerCheckerStringFull = "";
    		String errorCheckerStringFull = "";
    		int tailstart=0;
    		int fieldIndex = 0;
    		Log.d(TAG,"question: " +question.question);
		    while(patternMatcher.find())
		    {
	    			Log.d(TAG,"bla bla :" + patternMatcher.group() + " i: "+fieldIndex);	
	    			
	    			// Adds a slot for any field the page never reported, so every placeholder gets
	    			// a value.
	    			if(givenAnswerStrings.size()-1<fieldIndex){
	    				givenAnswerStrings.add("");
	    			}
	    			if(givenAnswerStrings.get(fieldIndex).length()==0){
	        			// new char[n] holds n NUL characters, and replaceAll turns each into "_".
	        			// With fieldLength 10 an empty field shows "__________".
	        			givenAnswerStrings.set(fieldIndex, new String(new char[fieldLength]).replaceAll(".", "_"));
	    			}
	    			
	    			// Cuts the three-character placeholder from the chunk and inserts the user's
	    			// text between doubled BORDER markers; the error string inserts the accepted
	    			// answers instead.
	    			answerCheckerStringFull = answerCheckerStringFull + patternMatcher.group().substring(0, patternMatcher.group().length()-3) + BORDER + BORDER + givenAnswerStrings.get(fieldIndex) + BORDER + BORDER;
	    			errorCheckerStringFull = errorCheckerStringFull + patternMatcher.group().substring(0, patternMatcher.group().length()-3) + BORDER + BORDER + answerStrings.get(fieldIndex) + BORDER + BORDER;
	    			
	    			Log.d(TAG,"bla bla blub  :" + answerCheckerStringFull);	
	    			// Holds the sum of the chunk lengths, so substring(tailstart) is the text
	    			// after the last placeholder; in the example, 7 + 8 = 15 leaves ".".
	    			tailstart += patternMatcher.group().length();
	    			Log.d(TAG,"tailstart: "+ tailstart+ " question.lenght: " + question.question.length()  );

	    			fieldIndex++;
	    		
		    }
		    
    		// Adds the single outer BORDER markers, as onCreate does.
    		answerCheckerStringFull = BORDER+ answerCheckerStringFull + question.question.substring(tailstart) + BORDER;
    		errorCheckerStringFull = BORDER+ errorCheckerStringFull + question.question.substring(tailstart) + BORDER;

    			Log.d(TAG,"bla bla blub >  :" + answerCheckerStringFull);	
    			Log.d(TAG,"newExplanation >  :" + errorCheckerStringFull);	
    		  
            String hexBackground = "#" + String.format("%06X", (0xFFFFFF & getResources().getInteger(R.color.background_color)));
            // The one-argument encode uses the platform's default charset.
            answerCheckerString = URLEncoder.encode(answerCheckerStringFull);
			// check carries answeredString without encoding, since it holds only digits, '_' and
			// ','. The page name comes from getdndChecker().
			String finalUrl = String.format("file:///android_asset/"+question.getdndChecker()+".html?check=%s&question=%s&color=%s",answeredString,answerCheckerString,hexBackground.substring(1));
          	Log.d(TAG,"url:::::::: " +finalUrl);	
           	// clozeView was switched to clozeView1 by the weiter handler just before this call.
           	clozeView.loadUrl(finalUrl);

			// A second checker page, shown in the explanation WebView, displays the accepted
			// answers.
			explanationView = (WebView) viewToLoad.findViewById(R.id.explanationWebview);
			explanationView.getSettings().setJavaScriptEnabled(true); 
			explanationView.setWebViewClient(new WebViewClient(){
				@Override
			    public void onPageFinished(WebView view, String title) {

					super.onPageFinished(view,  title);
					
				}
			    public boolean shouldOverrideUrlLoading(WebView view, String url){

                   	Log.d(TAG, "-----> "+url);

                   	// On "OffsetHeight" the view is set to MATCH_PARENT 300 ms later and its
                   	// container is made visible, so the explanation appears only after the page
                   	// sends this message.
                   	if(url.contains("OffsetHeight")){
                   		new android.os.Handler().postDelayed(
                   			    new Runnable() {
                   			        public void run() {
        									// Looks the view up again through viewToLoad inside
        									// the delayed task.
        									WebView explanationView = (WebView) viewToLoad.findViewById(R.id.explanationWebview);
		                           			ViewGroup.LayoutParams params1 = explanationView.getLayoutParams();
		                       			params1.height = ViewGroup.LayoutParams.MATCH_PARENT;
		                       			explanationView.setLayoutParams(params1);
		                       			findViewById(R.id.explanationWebviewContainer).setVisibility(View.VISIBLE);
                   			    }
                   			}, 300);
                   	}
                   	// Every URL is swallowed; only "OffsetHeight" has an effect.
                   	return true;
             }
    		});
            
			// Sends an empty check, errorCheckerStringFull as the question, and the foreground
			// colour rather than the background colour.
			String explanationUrl = String.format("file:///android_asset/"+question.getdndChecker()+".html?check=&question=%s&color=%s",URLEncoder.encode(errorCheckerStringFull),String.format("#%06X", (0xFFFFFF & getResources().getInteger(R.color.foreground_color))).substring(1));
			Log.d(TAG,"Cloze2222222222222!!!!!!!! " + explanationUrl + question.type);	
			if(question.type.startsWith("Cloze2")){
				explanationUrl = explanationUrl + "&type=cloze2";
				Log.d(TAG,"Cloze2222222222222");
			}
        	explanationView.loadUrl(explanationUrl);

    	}else{
    		// Redraws the rows now that isChecked is true, so the answers show their result images
    		// and the header and explanation rows appear.
    		adapter.notifyDataSetChanged();
    	}
		Log.d(TAG, "doCheck3");
     	// Saves the question for both kinds, after evaluation.
     	question.save();   	
    }

    /**
     * Draws the non-cloze rows built in onCreate, picking a layout from each row's viewType and
     * wiring answer selection to the Answer objects.
     */
    private class MyAdapter extends ArrayAdapter<HashMap<String, String>> {
        ArrayList<HashMap<String, String>> data = null;
        Context context;
        /**
         * Holds one slot per row, filled only for answer rows as they are drawn; a single-choice
         * tap resets the other filled slots.
         */
        ImageButton[] buttons;
         
        public MyAdapter(Context context, int rowResourceId, ArrayList<HashMap<String, String>> objects) {
            super(context, rowResourceId, objects);
            this.context = context;
            data = objects;
        	buttons = new ImageButton[objects.size()];
        }

        @Override
        public int getViewTypeCount() {
            // Declares types 0 to 6 so the ListView keeps a recycle pool for each; type 3 is never
            // produced.
            return 7;
        }

        @Override
        public int getItemViewType(int position) {
        	
        	if(question.type.startsWith("Cloze")){
        		return Integer.parseInt(data.get(position).get("viewType"));
        	}else if((Integer.parseInt(data.get(position).get("viewType"))==4 || Integer.parseInt(data.get(position).get("viewType"))==6) && !isChecked){
        		return 5;
        	}else{
        		return Integer.parseInt(data.get(position).get("viewType"));
        	}
        };
        
        @Override
        public View getView(final int position, View row, ViewGroup parent) {

        	Log.d(TAG,"cell " + position +" - " + data.get(position).toString());
        	
        	final int type = getItemViewType(position);

        	
			// Default layout for any type the switch does not match.
			int resource = R.layout.test_title;

            switch (type) {

                case 0:
					resource = R.layout.test_title;
                    break;

                case 1:
                	if (question.type.startsWith("Cloze")){
                		resource = R.layout.test_cloze_view;
                	}else{
                		resource = R.layout.test_question;
                	}
                    break;
                    
                case 2:
					resource = R.layout.test_answer;
                    break;

                case 4:
					resource = R.layout.test_header;
                    break;
                    
                case 5:
					resource = R.layout.test_empty;
                    break;
                case 6:
					resource = R.layout.test_explanation;
                    break;
            }

        	
			// A reused row comes from the pool of the same view type, so only a new row needs
			// inflating.
			if(row == null){
	        	row = ((Activity) context).getLayoutInflater().inflate(resource,parent,false);
			}

   			if(!question.type.startsWith("Cloze")){

  				
  				Spanned text = null;
  				
  				// The header row has no "t", so its label receives null text.
  				if(data.get(position).get("t")!=null){
  					text = Html.fromHtml(data.get(position).get("t"));
  				}
  				
            	Log.d(TAG,"TTTTTTT------ "+ data.get(position).get("t"));
  				TextView label = (TextView)row.findViewById(R.id.text);


    			label.setText(text);
       		
                switch (type) {
   				
	                case 1:
 						ImageButton bottomImage = (ImageButton)row.findViewById(R.id.bottomImage);
						
		        		try {
		        			Log.d(TAG, "lbub llll"+question);
		        			Log.d(TAG, "lbub llll"+question.image1);
		        			// Handles the caption as onCreate does, looking the views up through
		        			// the activity.
		        			if(question.image1 != null){
		      					String[] imageInfo = question.image1.split("\\|");
		       	        		if(imageInfo.length>1){
				        			Log.d(TAG,"image---1111---" +Arrays.toString(imageInfo));
									TextView imageText = (TextView) findViewById(R.id.imageInfo);
									imageText.setText(imageInfo[1]);
								}else{
				        			Log.d(TAG,"image--222----" +Arrays.toString(imageInfo));
									TextView imageText = (TextView) findViewById(R.id.imageInfo);
									imageText.setVisibility(View.GONE);
								}
		   					
							// get input stream
		   	    			InputStream ims = getAssets().open(imageInfo[0]);
		   	    			// load image as Drawable
		   	    			Drawable drawable = Drawable.createFromStream(ims, null);
		   	    			// The thumbnail is decoded with Drawable.createFromStream.
		   	    			ims.close();
		   	    		    // set image to ImageView
		   	    			bottomImage.setImageDrawable(drawable);
		   	    			// bigImage gets its own decoded copy for the zoom view.
		   	    			bigImage.setImageDrawable(getAssetImage(getContext(), imageInfo[0]));
		   	    			
		   	    			// Tapping the thumbnail flips the animator to the large image.
		   	    			bottomImage.setOnClickListener(new View.OnClickListener() {
		       				
		       				@Override
		       				public void onClick(View v) {
		       					
		       					viewAnimator.showNext();
		       				}
		       				});
		        			}else{
	                    	// Without an image the thumbnail collapses to height 0; a failed asset
	                    	// read does the same in the catch below.
	                    	ViewGroup.LayoutParams params = bottomImage.getLayoutParams();
	                    	params.height = 0;
	                    	bottomImage.setLayoutParams(params);
		        			}
		   	    			
		   	    			
						} catch (IOException ex) {
	                    	ViewGroup.LayoutParams params = bottomImage.getLayoutParams();
	                    	params.height = 0;
	                    	bottomImage.setLayoutParams(params);
						}
	                    
	                    break;
                        
                        
	                case 2:
            			Log.d(TAG, "2 ++++++++++++++++++++++ ");	

 						final ImageButton button1 = (ImageButton)row.findViewById(R.id.button);
 						// Registers this row's button by list position so a later tap can reset
 						// it.
 						buttons[position] = button1;
 						ImageButton checkButton = (ImageButton)row.findViewById(R.id.checkButton);
                        
 						final Answer currentAnswer = question.answers[Integer.parseInt(data.get(position).get("answerIndex"))];
 						row.setOnClickListener(new View.OnClickListener() {
                 			
                 			@Override
                 			public void onClick(View v) {

 									// Taps after the check do nothing.
 									if(!isChecked){	 								
 										// A type of "multiple", in any case, allows several
 										// selections. Otherwise the tap first turns off every
 										// other registered button and clears that answer's
 										// givenAnswer.
 										if(question.type.equalsIgnoreCase("multiple")){
 											
 										}else{
                     	            		for (int i = 0 ;i <buttons.length; i++){
                     	            			if (buttons[i]!= null && position != i){
                     	            				buttons[i].setImageResource(R.drawable.buttonoff);
                     	                			question.answers[Integer.parseInt(data.get(i).get("answerIndex"))].givenAnswer = false;
                     	            			}
                     	            		}
 										}

                     						// Toggles this answer, using tick images for multiple
                     						// choice and round button images otherwise.
                     						if(currentAnswer.givenAnswer){
             	                    			if(question.type.equalsIgnoreCase("multiple")){
             	                    				button1.setImageResource(R.drawable.tickoff);
             	                    			}else{
             	                    				button1.setImageResource(R.drawable.buttonoff);
             	                    			}
             	                    			currentAnswer.givenAnswer = false;
             	                    		}else{
             	                    			if(question.type.equalsIgnoreCase("multiple")){
             	                    				button1.setImageResource(R.drawable.tickon);
             	                    			}else{
             	                    				button1.setImageResource(R.drawable.buttonon);
             	                    			}
             	                    			currentAnswer.givenAnswer = true;
             	                    		}
                 	            	}
                 			}
                 		});
                        
                    	// After the check, checkButton shows whether the answer is right and
                    	// button1 shows the user's choice. A chosen correct answer is green and a
                    	// missed one is red-off (multiple) or empty. A chosen wrong answer is red
                    	// and an unchosen wrong one stays neutral.
                    	if(isChecked){
                    		Log.d(TAG, "++++++++++++++++++++++ "+ currentAnswer.istrue);	
                    		if(currentAnswer.istrue){
                    			if(question.type.equalsIgnoreCase("multiple")){
                    				checkButton.setImageResource(R.drawable.tickongreen);
                    			}else{
                    				checkButton.setImageResource(R.drawable.buttonongreen);
                    			}
                				if(currentAnswer.givenAnswer){
                        			if(question.type.equalsIgnoreCase("multiple")){
                        				button1.setImageResource(R.drawable.tickongreen);
                        			}else{
                        				button1.setImageResource(R.drawable.buttonongreen);
                        			}
                    			}else{
                        			if(question.type.equalsIgnoreCase("multiple")){
                        				button1.setImageResource(R.drawable.tickoffred);
                        			}else{
                        				button1.setImageResource(R.drawable.buttonempty);
                        			}
                				}
                    		}else{
                    			if(question.type.equalsIgnoreCase("multiple")){
                    				checkButton.setImageResource(R.drawable.tickoffgreen);
                    			}else{
                    				checkButton.setImageResource(R.drawable.buttonempty);
                    			}
                				if(currentAnswer.givenAnswer){
                        			if(question.type.equalsIgnoreCase("multiple")){
                        				button1.setImageResource(R.drawable.tickonred);
                        			}else{
                        				button1.setImageResource(R.drawable.buttononred);
                        			}
                    			}else{
                        			if(question.type.equalsIgnoreCase("multiple")){
                        				button1.setImageResource(R.drawable.tickoffgreen);
                        			}else{
                        				button1.setImageResource(R.drawable.buttonempty);
                        			}
                				}
                    		}
                        }else{
                        	// Before the check, single-choice buttons are drawn off and the result
                        	// marker is blank.
                        	if(!question.type.equalsIgnoreCase("multiple")){
                        		button1.setImageResource(R.drawable.buttonoff);
                        	}
                        	checkButton.setImageResource(android.R.color.transparent);
                        }
                        
						break;
                    case 4:
						break;

                }


   			}


            return row;
        }
    }
    
	// Loads an image from the app's assets folder as a Drawable
	public static Drawable getAssetImage(Context context, String filename) throws IOException {
	    // Opens the asset through a buffered stream, decodes it and closes the stream. Passing the
	    // resources lets the drawable match the screen density, and an IOException from open
	    // reaches the caller.
	    AssetManager assets = context.getResources().getAssets();
	    InputStream buffer = new BufferedInputStream((assets.open( filename)));
	    Bitmap bitmap = BitmapFactory.decodeStream(buffer);
	    buffer.close();
	    return new BitmapDrawable(context.getResources(),bitmap);
	}	

	/**
	 * Does not call super, so the back key has no effect while this screen is shown.
	 */
	@Override
	public void onBackPressed() {
	}
}
