// The Prinetti template window (Order_prinettiTemplate.do): the tabs of the template parts, the
// PDF label download, and closing the window once a template has been saved.

var prinettiNoErrors = true;
var prinettiTabs = ["parcelDiv", "senderDiv", "receiverDiv", "addServDiv", "cashDiv"];

// Shows the part with the id and hides the others; the form remembers it as selectedTab.
function prinettiShowTab(id) {
  for (var i = 0; i < prinettiTabs.length; i++) {
    var part = document.getElementById(prinettiTabs[i]);
    if (part) part.style.display = (prinettiTabs[i] == id) ? "" : "none";
    var tab = document.getElementById(prinettiTabs[i] + "A");
    if (tab) tab.style.fontWeight = (prinettiTabs[i] == id) ? "bold" : "normal";
  }
  document.forms["prinettiForm"].selectedTab.value = id;
}

// Run when the window has loaded: shows the selected part; after a template was saved without
// errors, reloads the page that opened the window and closes it.
function prinettiLoaded(selectedTab, justLoaded, actionName) {
  prinettiShowTab(selectedTab);
  if (justLoaded == "false" && prinettiNoErrors && (actionName == "create" || actionName == "modify")) {
    if (window.opener && !window.opener.closed) window.opener.location.reload();
    window.close();
  }
}

// Downloads the printed label (the PDF the label service returned) as a file.
function prinettiGetPdf() {
  var form = document.forms["prinettiForm"];
  var action = form.action, actionName = form.actionName.value;
  form.actionName.value = "getPdf";
  form.action = "Order_prinettiTemplate.do";
  form.submit();
  form.action = action;
  form.actionName.value = actionName;
}
