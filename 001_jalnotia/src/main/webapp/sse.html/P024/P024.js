// Product card (P024, p024/View1-7.html): navigation, price calculation and the product types
// (ProductTypeModifier). The form is the page's first form; FORMTOKEN_PARAM and FORMTOKEN are set by
// the view template, with the texts TYPE_TEXTS.

function cardForm() { return document.forms[0]; }

// Submits the card with the action: "" saves, "cancel", "close", "prev", "next", "updateType".
function productNav(action) {
  var f = cardForm();
  f.elements["action"].value = action;
  f.submit();
}

// Saves the shown page and shows page N (defined here for View7, which has no card tabs).
if (typeof changeTab == "undefined") {
  window.changeTab = function (page) {
    cardForm().shown_page.value = page;
    cardForm().submit();
  };
}

function number(name) {
  var e = cardForm().elements[name];
  if (!e || e.value == "") return null;
  var n = parseFloat(e.value.replace(",", ".").replace("%", ""));
  return isNaN(n) ? null : n;
}

// Price from the purchase price and the profit percentage, with VAT when prices contain VAT.
function calculatePrice() {
  var purchase = number("purchasePrice");
  var profit = number("profit");
  if (purchase == null || cardForm().elements["profit"].value == "") { alert(MSG_FILL_FIELDS); return; }
  if (profit == null || profit <= -100) { alert(MSG_INCORRECT_PROFIT); return; }
  var price = purchase * (1 + profit / 100);
  var vat = cardForm().elements["vat"];
  if (PRICES_CONTAIN_VAT == "true" && vat) {
    var rate = parseFloat(vat.value.split("_")[1]);
    if (!isNaN(rate)) price = price * (1 + rate / 100);
  }
  cardForm().elements["price"].value = price.toFixed(2);
}

// Product types: posted to ProductTypeModifier, which answers { status: ..., id: ... }.
function typeRequest(params, done) {
  var r = new XMLHttpRequest();
  r.open("POST", "ProductTypeModifier", true);
  r.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
  r.onreadystatechange = function () {
    if (r.readyState != 4) return;
    var answer = null;
    try { answer = eval("(" + r.responseText + ")"); } catch (e) {}
    done(answer);
  };
  var body = FORMTOKEN_PARAM + "=" + encodeURIComponent(FORMTOKEN);
  for (var k in params) body += "&" + k + "=" + encodeURIComponent(params[k]);
  r.send(body);
}

function selectType(id) {
  var s = document.getElementById("typeselector");
  var o = document.createElement("option");
  o.value = id;
  s.appendChild(o);
  s.value = id;
  productNav("updateType");
}

function typeAnswer(answer) {
  if (answer && answer.status == "SUCCESS") return true;
  alert(answer && answer.status == "CODE_EXISTS" ? TYPE_TEXTS.exists : TYPE_TEXTS.error);
  return false;
}

function addProductType() {
  var name = prompt(TYPE_TEXTS.name, "");
  if (!name) return;
  var code = prompt(TYPE_TEXTS.code, name);
  if (!code) return;
  typeRequest({ action: "add", name: name, code: code }, function (a) { if (typeAnswer(a)) selectType(a.id); });
}

function currentType() {
  var id = document.getElementById("productTypeId").value;
  return id == "" ? null : id;
}

function renameProductType() {
  var id = currentType();
  if (id == null) return;
  var s = document.getElementById("typeselector");
  var text = s.options[s.selectedIndex].text;
  var name = prompt(TYPE_TEXTS.name, text.replace(/ \(.*\)$/, ""));
  if (!name) return;
  var code = prompt(TYPE_TEXTS.code, text.replace(/^.*\((.*)\)$/, "$1"));
  if (!code) return;
  typeRequest({ action: "update", id: id, name: name, code: code }, function (a) { if (typeAnswer(a)) selectType(id); });
}

function removeProductType() {
  var id = currentType();
  if (id == null || !confirm(TYPE_TEXTS.remove)) return;
  typeRequest({ action: "remove", id: id }, function (a) { if (typeAnswer(a)) selectType(""); });
}

// The field labels of the product type replace the default labels (spans "label_<property>").
function applyTypeLabels(type) {
  for (var key in type.fieldLabels) {
    var e = document.getElementById("label_" + key);
    if (!e) continue;
    if (!e.defaultLabel) e.defaultLabel = e.innerHTML;
    if (type.fieldLabels[key] != "") e.innerHTML = type.fieldLabels[key].replace(/</g, "&lt;");
  }
}

function loadTypeLabels() {
  var id = currentType();
  if (id == null) return;
  var s = document.createElement("script");
  s.src = "ProductTypeModifier?id=" + id + "&jsoncallback=applyTypeLabels&" + FORMTOKEN_PARAM + "=" + encodeURIComponent(FORMTOKEN);
  document.getElementsByTagName("head")[0].appendChild(s);
}

// While on, a click on a field label asks for the product type's own label of the field.
function toggleLabelEditing() {
  if (currentType() == null) return;
  var spans = document.getElementsByTagName("span");
  for (var i = 0; i < spans.length; i++) {
    if (spans[i].className.indexOf("fieldLabel") != 0) continue;
    var on = spans[i].className.indexOf("editable") < 0;
    spans[i].className = on ? "fieldLabel editable" : "fieldLabel";
    spans[i].onclick = on ? editLabel : null;
  }
}

function editLabel() {
  var span = this;
  var key = span.id.substring(6);
  var text = prompt(key, span.innerHTML);
  if (text == null) return;
  typeRequest({ action: "updateFieldLabel", id: currentType(), key: key, value: text }, function (a) {
    if (typeAnswer(a)) span.innerHTML = text == "" && span.defaultLabel ? span.defaultLabel : text.replace(/</g, "&lt;");
  });
}

if (window.addEventListener) window.addEventListener("load", loadTypeLabels, false);
