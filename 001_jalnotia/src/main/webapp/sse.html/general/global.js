// Functions shared by the administration pages (Adminhouse.getHead).

// Shows a text (e.g. "Loading...") in a box at the top of the page while the next page loads.
function statusIndicator_setStatus(text) {
  window.status = text;
  var e = document.getElementById("statusIndicator");
  if (!e) {
    e = document.createElement("div");
    e.id = "statusIndicator";
    e.className = "statusindicator";
    document.body.appendChild(e);
  }
  e.innerHTML = text;
  e.style.display = "";
}

// Hides the status box (e.g. when a chart has loaded).
function statusIndicator_hideAll() {
  window.status = "";
  var e = document.getElementById("statusIndicator");
  if (e) e.style.display = "none";
}

// Sets the hidden field "action" of the page's form and submits the form (the OK and Cancel
// buttons of Adminhouse.getButtonTable send 1 and 0).
function Submit(value) {
  for (var i = 0; i < document.forms.length; i++) {
    var f = document.forms[i];
    if (f.elements["action"]) {
      f.elements["action"].value = value;
      f.submit();
      return;
    }
  }
}

// Shows a hidden element or hides a shown one.
function toggle(id) {
  var e = document.getElementById(id);
  if (e) e.style.display = (e.style.display == "none") ? "" : "none";
}

// Run when a page loads (also when the browser shows it again with Back): clears what a submit
// left on it, the status box.
function cleanForm() {
  statusIndicator_hideAll();
}
