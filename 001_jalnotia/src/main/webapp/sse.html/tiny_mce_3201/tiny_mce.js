/*
 * Stand-in for the TinyMCE 3.2.0.1 editor that the admin pages load from this path (no registry
 * serves a package with this version's layout). tinyMCE.init(settings) keeps each textarea whose
 * class matches settings.editor_selector as an HTML source editor and adds two buttons: a preview
 * of the HTML with settings.content_css, and settings.file_browser_callback to pick a file, whose
 * address fileChosen(url) puts into the textarea as an image or a style sheet link.
 */
var tinyMCE = {
  settings: null,
  target: null,

  init: function(settings) {
    this.settings = settings;
    if (document.readyState == "complete") {
      this.setup();
    } else {
      window.addEventListener("load", function() { tinyMCE.setup(); });
    }
  },

  setup: function() {
    var areas = document.getElementsByTagName("textarea");
    for (var i = 0; i < areas.length; i++) {
      if (!areas[i].tinyMCE && this.settings.editor_selector.test(areas[i].className)) {
        areas[i].tinyMCE = true;
        this.addButtons(areas[i]);
      }
    }
  },

  addButtons: function(area) {
    var bar = document.createElement("div");
    var preview = document.createElement("iframe");
    preview.style.display = "none";
    preview.style.width = "100%";
    preview.style.height = "300px";
    bar.appendChild(this.button("Preview", function() {
      var css = tinyMCE.settings.content_css;
      preview.srcdoc = (css ? "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + css + "\">" : "") + area.value;
      preview.style.display = preview.style.display == "none" ? "block" : "none";
    }));
    bar.appendChild(this.button("Image", function() {
      tinyMCE.target = area;
      window[tinyMCE.settings.file_browser_callback](area.name, "", "image", window);
    }));
    bar.appendChild(this.button("Style sheet", function() {
      tinyMCE.target = area;
      window[tinyMCE.settings.file_browser_callback](area.name, "", "file", window);
    }));
    area.parentNode.insertBefore(bar, area);
    area.parentNode.insertBefore(preview, area.nextSibling);
  },

  button: function(text, onclick) {
    var b = document.createElement("input");
    b.type = "button";
    b.value = text;
    b.onclick = onclick;
    return b;
  },

  fileChosen: function(url) {
    var area = this.target;
    var tag = /\.css$/i.test(url) ? "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + url + "\">"
                                  : "<img src=\"" + url + "\" alt=\"\">";
    var at = area.selectionStart;
    area.value = area.value.substring(0, at) + tag + area.value.substring(area.selectionEnd);
  },

  triggerSave: function() {
  }
};
