// Opens the date selector (DateSelect) for a field of a form: the chosen date (dd.MM.yyyy) is
// written into document.forms[formName].elements[fieldName].
function openDateSelect(formName, fieldName, adminRoot) {
  var value = document.forms[formName].elements[fieldName].value;
  var url = adminRoot + "DateSelect?inputfield=opener.document." + formName + "." + fieldName +
            "&selected=" + encodeURIComponent(value);
  var w = window.open(url, "dateselect", "width=420,height=330,scrollbars=no,resizable=yes");
  if (w) w.focus();
  return w;
}
