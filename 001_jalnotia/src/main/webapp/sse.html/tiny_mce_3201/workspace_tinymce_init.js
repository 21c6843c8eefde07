/*
 * The WYSIWYG editor settings of the administration: the textareas of class wysiwygEditor (the
 * WYSIWYG free page) and wysiwygEditorFull (the frame-free template, P1408). The content style is
 * the shop's style sheets of the page (Visual_tinyMCECss.do joins them), files come from the file
 * manager's html area (Visual_tinyMCEFileSelector.do).
 */
var workspaceAdminRoot = (function() {
  var scripts = document.getElementsByTagName("script");
  var src = scripts[scripts.length - 1].src;
  return src.substring(0, src.indexOf("sse.html/"));
})();

function workspaceStyleSheets() {
  var links = document.getElementsByTagName("link");
  var src = "";
  for (var i = 0; i < links.length; i++) {
    if (links[i].rel == "stylesheet" && links[i].href.indexOf(workspaceAdminRoot) != 0) {
      src += (src == "" ? "" : "|") + links[i].href;
    }
  }
  return src;
}

function workspaceFileBrowser(field_name, url, type, win) {
  window.open(workspaceAdminRoot + "Visual_tinyMCEFileSelector.do?type=" + type, "fileSelector",
              "width=400,height=300,resizable=yes,scrollbars=yes");
}

tinyMCE.init({
  mode: "specific_textareas",
  editor_selector: /wysiwygEditor/,
  content_css: workspaceAdminRoot + "Visual_tinyMCECss.do?framefree=true&src=" + encodeURIComponent(workspaceStyleSheets()),
  file_browser_callback: "workspaceFileBrowser"
});
