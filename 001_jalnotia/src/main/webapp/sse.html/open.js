// Opens forms and tools of the administration pages in windows of their own.

// Opens (or reuses) the named window at the url with the given size.
function openSimpleWindow(name, url, width, height) {
  var w = window.open(url, name, "width=" + width + ",height=" + height + ",scrollbars=yes,resizable=yes");
  if (w) w.focus();
  return w;
}

// Opens the url in a window of the given size; the title names the window.
function openWindow(title, url, width, height) {
  return openSimpleWindow(title.replace(/\W/g, "_"), url, width, height);
}

// Opens the url in a small window; the title names the window.
function openPopUpWindow(title, url) {
  return openSimpleWindow(title.replace(/\W/g, "_"), url, 600, 400);
}
