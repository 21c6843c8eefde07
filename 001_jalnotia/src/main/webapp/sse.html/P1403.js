/*
 * Frame editor page (P1403): sendForm() saves the frame sizes and the frame mode set in the
 * FrameEditor applet as the theme's frame_sizes, "left SEPARATOR top SEPARATOR bottom SEPARATOR mode"
 * (SEPARATOR is set by the page).
 */
function sendForm() {
  var editor = document.applets["FrameEditor"];
  document.form.frame_sizes.value = editor.getLeftFrame() + SEPARATOR + editor.getTopFrame() + SEPARATOR
      + editor.getBottomFrame() + SEPARATOR + editor.getFrameMode();
  document.form.action.value = 1;
  document.form.submit();
}
