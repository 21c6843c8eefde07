// The product CSV import (Import: ImportSelectEntries, ImportCheckEntries) and export pages. The
// wizard's form is the page's first form, with the hidden fields action, group, N and type.

// Shows record group "group" (of 0..last, ten records each) of the accepted (type 0) or the
// refused (type 1) records.
function showRecords(group, last, type) {
  var f = document.forms[0];
  f.elements["action"].value = "1";
  f.elements["group"].value = group;
  f.elements["N"].value = last;
  f.elements["type"].value = type;
  f.submit();
}

// The checkbox of row n (0 = the first row of the page): its value tells whether the row is
// imported (1) or not (0).
function change(n) {
  var boxes = [], e = document.forms[0].elements;
  for (var i = 0; i < e.length; i++) {
    if (e[i].type == "checkbox" && e[i].name.indexOf("row") == 0) boxes.push(e[i]);
  }
  if (boxes[n]) boxes[n].value = boxes[n].checked ? "1" : "0";
}
