// Group tree frame (P013). P013 sets focus, clipAction, clipFolder, FORM_NAME, ADMINROOT, HTMLROOT,
// BUTTON_FRAME, the command names, msg[] and refreshProductPage() before this file.
// The buttons of P019, the group editor P016 and the print page P020 call these functions.

var current = null;

function treeForm() { return document.forms[FORM_NAME]; }

function post(command) {
  var f = treeForm();
  f.command.value = command;
  f.focus.value = (current == null) ? "" : current;
  f.clipAction.value = (clipAction == null || clipAction == "null") ? "" : clipAction;
  f.clipFolder.value = (clipFolder == null || clipFolder == "null") ? "" : clipFolder;
  f.submit();
}

// Marks the group as the current one and lists its products.
function setFocus(id) {
  if (id == null || id == "") return;
  if (current != null && document.images[FOLDER_PICTURE_NAME + current])
    document.images[FOLDER_PICTURE_NAME + current].src = HTMLROOT + "pics/icon_folder_close.gif";
  current = id;
  if (document.images[FOLDER_PICTURE_NAME + id])
    document.images[FOLDER_PICTURE_NAME + id].src = HTMLROOT + "pics/icon_folder_open.gif";
  try { refreshProductPage(id); } catch (e) {}
}

// Opens or closes a group.
function browseGroup(id) {
  treeForm().browseFolder.value = id;
  post(COMMAND_BROWSE);
}

// Opens the tree down to the group and selects it (product search and print pages).
function directOpen(id) {
  current = id;
  post(COMMAND_DIRECT_OPEN);
}

function add() {
  if (current == null) { alert(msg[1]); return; }
  var name = prompt(msg[5], msg[6]);
  if (name == null || name == "") return;
  treeForm().folderName.value = name;
  post(COMMAND_ADD);
}

function addRoot() {
  var name = prompt(msg[5], msg[6]);
  if (name == null || name == "") return;
  treeForm().folderName.value = name;
  current = null;
  post(COMMAND_ADD);
}

function remove() {
  if (current == null) { alert(msg[1]); return; }
  if (!confirm(msg[4])) return;
  statusIndicator_setStatus(msg[7]);
  post(COMMAND_DELETE);
}

function modify() {
  if (current == null) { alert(msg[1]); return; }
  openSimpleWindow("P016", ADMINROOT + "P016?group_id=" + current, 700, 600);
}

// Puts the current group on the clipboard for cut or copy and shows it in the button frame.
function setAction(action) {
  if (current == null) { alert(msg[1]); return; }
  clipAction = action;
  clipFolder = "" + current;
  treeForm().clipAction.value = clipAction;
  treeForm().clipFolder.value = clipFolder;
  try { BUTTON_FRAME.location.href = ADMINROOT + "P019?action=" + action + "&folder=" + current; } catch (e) {}
}

function paste() {
  if (clipFolder == null || clipFolder == "" || clipFolder == "null") { alert(msg[3]); return; }
  if (current != null && ("" + current) == ("" + clipFolder)) { alert(msg[2]); return; }
  post(clipAction);
  try { BUTTON_FRAME.location.href = ADMINROOT + "P019"; } catch (e) {}
}

function moveGroup(id, direction) {
  current = id;
  treeForm().direction.value = direction;
  post(COMMAND_MOVE_POSITION);
}
function moveUp(id) { moveGroup(id, DIRECTION_UP); }
function moveDown(id) { moveGroup(id, DIRECTION_DOWN); }
