// Page script of DatabaseCleaner.

// Runs the action of a button: asks the confirmation (if any), then posts the form with it.
function act(action, confirmText) {
  if (confirmText != null && !confirm(confirmText)) return false;
  document.form.actn.value = action;
  document.form.submit();
  return true;
}

// The buttons that show the dates of the hidden date fields.
var dateButtons = { order_start: "ordrstartbtn", order_end: "ordrendbtn",
                    stats_start: "statsstartbtn", stats_end: "statsendbtn" };

// Opens the date selector for a hidden date field.
function handleDateControlClick(dateInput, adminRoot) {
  var w = window.open(adminRoot + "DateSelect?inputfield=opener.document.form." + dateInput.name +
                      "&selected=" + encodeURIComponent(dateInput.value),
                      "dateselect", "width=420,height=330,scrollbars=no,resizable=yes");
  if (w) w.focus();
}

// Called by the date selector: shows the chosen date on the field's button.
function callMeAfterSelectingDate(dateInput) {
  var button = document.form.elements[dateButtons[dateInput.name]];
  button.value = dateInput.value == "" ? "      ...      " : dateInput.value;
}
