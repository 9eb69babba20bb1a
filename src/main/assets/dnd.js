// Cloze pages for Test: DndGlossar and DndGlossarMulti are question pages, DndChecker and
// DndCheckerMulti checker pages; the page's folder tells which one runs.
// The text comes as the "question" parameter: the whole text between one "bORDER" at each end,
// each blank as "bORDERbORDER" + its words joined by "___" + "bORDERbORDER".

var BORDER = "bORDER";

function param(name) {
    var match = new RegExp("[?&]" + name + "=([^&]*)").exec(location.search);
    return match ? decodeURIComponent(match[1].replace(/\+/g, " ")) : "";
}

// Text and blanks alternate: [text, blank, text, blank, ..., text].
function parts() {
    var question = param("question");
    if (question.indexOf(BORDER) == 0) {
        question = question.substring(BORDER.length);
    }
    if (question.lastIndexOf(BORDER) == question.length - BORDER.length) {
        question = question.substring(0, question.length - BORDER.length);
    }
    return question.split(BORDER + BORDER);
}

function words(blank) {
    return blank.length == 0 ? [] : blank.split("___");
}

function start() {
    // Dark backgrounds get white text.
    var rgb = parseInt(param("color"), 16);
    document.body.style.background = "#" + param("color");
    document.body.style.color = ((rgb >> 16) * 299 + (rgb >> 8 & 255) * 587 + (rgb & 255) * 114) / 1000 < 128 ? "#fff" : "#000";
    if (param("type") == "cloze2") {
        document.body.className = "cloze2";
    }
    var text = document.createElement("div");
    document.body.appendChild(text);
    return text;
}

function addText(parent, html) {
    var span = document.createElement("span");
    span.innerHTML = html;
    parent.appendChild(span);
}

// The question page: a drop-down of the word bank for each word of a blank, or a text box for
// type=cloze2. Without reusable=t a word chosen in one blank is not offered in another. Once
// rendered and after every change the page loads "answer?0=...&1=..." with every blank in order,
// an empty one as "index=", so an unanswered blank is checked wrong.
function questionPage(multi) {
    var text = start();
    var pieces = parts();
    var cloze2 = param("type") == "cloze2";
    var reusable = param("reusable") == "t";
    var length = parseInt(param("length"), 10) || 10;
    var bank = words(param("distraktor"));
    var blanks = [];
    for (var i = 0; i < pieces.length; i++) {
        if (i % 2 == 0) {
            addText(text, pieces[i]);
            continue;
        }
        var fields = [];
        var count = multi ? Math.max(words(pieces[i]).length, 1) : 1;
        for (var j = 0; j < count; j++) {
            var field = document.createElement(cloze2 ? "input" : "select");
            field.style.minWidth = length + "ch";
            field.onchange = changed;
            field.oninput = changed;
            text.appendChild(field);
            fields.push(field);
        }
        bank = bank.concat(words(pieces[i]));
        blanks.push(fields);
    }
    bank.sort(function () { return Math.random() - 0.5; });

    function chosen() {
        var all = [];
        blanks.forEach(function (fields) {
            fields.forEach(function (field) {
                if (field.value.length > 0) all.push(field);
            });
        });
        return all;
    }

    function fillOptions() {
        var taken = chosen();
        blanks.forEach(function (fields) {
            fields.forEach(function (field) {
                if (cloze2) return;
                var offer = bank.slice();
                if (!reusable) {
                    taken.forEach(function (other) {
                        var index = offer.indexOf(other.value);
                        if (other != field && index >= 0) offer.splice(index, 1);
                    });
                }
                var value = field.value;
                field.innerHTML = "";
                field.appendChild(new Option("", ""));
                offer.filter(function (word, index) { return offer.indexOf(word) == index; })
                    .forEach(function (word) { field.appendChild(new Option(word, word)); });
                field.value = value;
            });
        });
    }

    function changed() {
        fillOptions();
        var report = blanks.map(function (fields, index) {
            var values = fields.map(function (field) { return field.value; })
                .filter(function (value) { return value.length > 0; });
            return index + "=" + encodeURIComponent(values.join("___"));
        });
        location.href = "answer?" + report.join("&");
    }

    fillOptions();
    var image = param("image1");
    if (image.length > 0) {
        var img = document.createElement("img");
        img.src = image;
        img.style.maxWidth = "100%";
        img.onclick = function () { location.href = "ZoomImage"; };
        document.body.appendChild(img);
    }
    changed();
}

// The checker page: the text with each blank's words marked right or wrong by "check" (per
// blank its words' "1"/"0" joined by "___", each blank followed by ","); with an empty check the
// words stand unmarked. When rendered it loads "OffsetHeight?<height>".
function checkerPage() {
    var text = start();
    var pieces = parts();
    var checks = param("check").split(",");
    var marked = param("check").length > 0;
    for (var i = 0; i < pieces.length; i++) {
        if (i % 2 == 0) {
            addText(text, pieces[i]);
            continue;
        }
        var blank = (i - 1) / 2;
        // An empty blank comes as a row of underscores.
        var blankWords = /^_+$/.test(pieces[i]) ? [pieces[i]] : words(pieces[i]);
        var results = blank < checks.length ? checks[blank].split("___") : [];
        blankWords.forEach(function (word, j) {
            var span = document.createElement("span");
            span.className = "word" + (marked ? (results[j] == "1" ? " right" : " wrong") : "");
            span.textContent = word;
            text.appendChild(span);
        });
    }
    location.href = "OffsetHeight?" + document.body.offsetHeight;
}

window.onload = function () {
    if (location.pathname.indexOf("/DndChecker") >= 0) {
        checkerPage();
    } else {
        questionPage(location.pathname.indexOf("Multi/") >= 0);
    }
};
