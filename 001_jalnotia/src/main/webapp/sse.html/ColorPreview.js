// Colour fields of the administration pages (Adminhouse.getColorSelectTable): the ColorPreview
// applet beside a field shows its colour, and a click on it opens the colour picker.

// Shows the colour of the field in its preview applet.
function updateColorPreview(input, preview) {
  if (preview && preview.updateColorPreview) preview.updateColorPreview(input.value);
}

// Opens the colour picker (ColorPicker) for the field named by target (e.g.
// "document.form.color1"); "!" stands for "#" in the colour.
function openColorPicker(target, color) {
  var w = window.open("ColorPicker?target=parent.opener." + target + "&color=" + color,
                      "colorpicker", "width=360,height=300,scrollbars=no,resizable=yes");
  if (w) w.focus();
}
