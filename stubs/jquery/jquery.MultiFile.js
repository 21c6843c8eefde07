/*
 * Stand-in for the jQuery MultiFile plugin, which the file manager (P3303) loads from
 * sse.html/jquery.MultiFile.js and no registry serves; the build copies this file there.
 * A file input of class "multi" (FileUploader's upload field) takes several files one after
 * another: when a file is chosen, its input is hidden under a name of its own (the field's name
 * followed by _1, _2, ...) and listed with a remove link, whose text is the option STRING.remove
 * of the field's class (read with the metadata plugin when it is loaded), and a new empty input
 * under the field's name waits for the next file. The form's one post then carries every chosen
 * file in a field of its own, as FileUploader.updateFileMgr and FileKeeper.uploadFiles read them.
 */
jQuery(function($) {
  $("input:file.multi").each(function() {
    var name = this.name, count = 0;
    var options = $.metadata ? $(this).metadata() : {};
    var remove = options.STRING && options.STRING.remove ? options.STRING.remove : "x";
    var list = $("<div></div>").insertAfter(this);

    function chosen() {
      var input = $(this);
      if (input.val() == "") {
        return;
      }
      $('<input type="file">').attr("name", name).change(chosen).insertBefore(input);
      count++;
      var entry = $("<div></div>").appendTo(list);
      $('<a href="#"></a>').text(remove).click(function() {
        entry.remove();
        return false;
      }).appendTo(entry);
      entry.append(document.createTextNode(" " + input.val().replace(/^.*[\\\/]/, "")));
      input.hide().attr("name", name + "_" + count).appendTo(entry);
    }

    $(this).change(chosen);
  });
});
