// Product button frame (P011): its buttons act on the product list frame (ProductListFrame).

function listFrame() {
  try {
    var f = parent.parent.lower.prodinfo;
    if (f && f.loaded) return f;
  } catch (e) {}
  return null;
}

// Calls the named function of the product list frame.
function prodList(name) {
  var f = listFrame();
  if (f && f[name]) f[name]();
}

// Opens the chosen root group in the group tree and lists its products.
function openRootGroup(select) {
  var id = select.options[select.selectedIndex].value;
  if (id == "") return;
  try { parent.parent.lower.prodtree.directOpen(id); } catch (e) {}
}

function sync() {
  var f = listFrame();
  if (f) f.sync();
}
