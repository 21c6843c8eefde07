// Font and colour style tables of the element settings (Adminhouse.getStyleTable): the fields of
// the form (bgColor, fontColor, fontType, fontSize, fontStyleBold/Italic/Underline) are shown in
// the ColorPreview applets BgColorPreview and FontColorPreview and in the Preview applet. Without
// applets (no browser runs them now) the calls do nothing.

function stylePreviewValue(field) {
  if (!field) return "";
  return field.options ? field.options[field.selectedIndex].value : field.value;
}

// Shows the fields of the form in the Preview applet.
function updatePreviewApplet(form) {
  var p = document.Preview;
  if (p && p.updatePreview) {
    p.updatePreview(stylePreviewValue(form.bgColor), stylePreviewValue(form.fontColor),
                    stylePreviewValue(form.fontType), stylePreviewValue(form.fontSize),
                    "" + (form.fontStyleBold ? form.fontStyleBold.checked : false),
                    "" + (form.fontStyleItalic ? form.fontStyleItalic.checked : false),
                    "" + (form.fontStyleUnderline ? form.fontStyleUnderline.checked : false));
  }
}

// Shows the background colour field in its ColorPreview applet and in the preview.
function updateBgPreview(form) {
  var a = document.BgColorPreview;
  if (a && a.updateColorPreview) a.updateColorPreview(form.bgColor.value);
  updatePreviewApplet(form);
}

// Shows the font colour field in its ColorPreview applet and in the preview.
function updateFontPreview(form) {
  var a = document.FontColorPreview;
  if (a && a.updateColorPreview) a.updateColorPreview(form.fontColor.value);
  updatePreviewApplet(form);
}

// A click on a ColorPreview applet opens the colour picker for its field (as in ColorPreview.js).
if (typeof openColorPicker == "undefined") {
  window.openColorPicker = function (target, color) {
    var w = window.open("ColorPicker?target=parent.opener." + target + "&color=" + color,
                        "colorpicker", "width=360,height=300,scrollbars=no,resizable=yes");
    if (w) w.focus();
  };
}
