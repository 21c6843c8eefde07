// Functions shared by the administration pages (Adminhouse.getHead).

// Shows a text (e.g. "Loading...") while the next page loads.
function statusIndicator_setStatus(text) {
  window.status = text;
  var e = document.getElementById("statusIndicator");
  if (e) e.innerHTML = text;
}

// Opens (or reuses) the named window at the url with the given size.
function openSimpleWindow(name, url, width, height) {
  var w = window.open(url, name, "width=" + width + ",height=" + height + ",scrollbars=yes,resizable=yes");
  if (w) w.focus();
  return w;
}

// Shows a hidden element or hides a shown one.
function toggle(id) {
  var e = document.getElementById(id);
  if (e) e.style.display = (e.style.display == "none") ? "" : "none";
}

// Clears the text fields of the page's forms (e.g. after the browser restored old values).
function cleanForm() {
  for (var i = 0; i < document.forms.length; i++) {
    var els = document.forms[i].elements;
    for (var j = 0; j < els.length; j++) {
      if (els[j].type == "text" || els[j].type == "textarea") els[j].value = "";
    }
  }
}
