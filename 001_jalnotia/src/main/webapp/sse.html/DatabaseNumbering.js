// Page script of DatabaseNumbering.

// Posts the form with the action of the button (confirmation text optional).
function act(action, confirmText) {
  if (confirmText != null && !confirm(confirmText)) return false;
  var f = document.forms[0];
  f.actn.value = action;
  f.submit();
  return true;
}
