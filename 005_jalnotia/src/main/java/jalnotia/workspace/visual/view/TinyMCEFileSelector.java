/*
 * Fills the editor's file picker template with files from the "html" file area of the database
 * named in the session, filtered by the "type" parameter. The value "image" lists image files and
 * "file" lists style sheets. Each option carries the bare file name and a full address built from
 * the client URL, "files/", the file's directory with backslashes turned into slashes, and the
 * name. A missing or empty type writes the "no type" block; any other value writes no block.
 */
package jalnotia.workspace.visual.view;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import jalnotia.file.FileKeeper;
import jalnotia.file.SmileFile;
import jalnotia.sse.ShopEngine;
import jalnotia.tools.template.Template;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;

public class TinyMCEFileSelector extends TemplateView {

    @Override
    protected void fillTemplate(HttpServletRequest request, Template template) {
        // getSession(true) creates a session when none exists, and in that case the database
        // attribute is null.
        String database = (String) request.getSession(true).getAttribute("sse.admin.database");
        String fileType = request.getParameter("type");
        String imagePrefix = ShopEngine.getClientURL(database) + "files" +  "/";
        FileKeeper fileKeeper = FileKeeper.getInstance(database);
        List<SmileFile> files = fileKeeper.getAllFiles("html");
        if (fileType != null && !fileType.equals("")) {
            if (fileType.equals("image")) {
                if (isThereImageFiles(files)) {
                    // The options block is written once per matching file, and the surrounding
                    // block once after its labels are filled; non-matching files write nothing.
                    Template thereAreCorrectFiles = template.getBlock("thereAreCorrectFiles");
                    for (SmileFile f : files) {
                        Template optionsBlock = thereAreCorrectFiles.getBlock("options");
                        if (isFileIsImage(f.getName())) {
                        	optionsBlock.setVariable("fileName", f.getName());
                            String fileDir = f.getDir().replace("\\", "/");
                            // Example: directory "img\icons" and name "a.png" give the prefix
                            // followed by "img/icons/a.png".
                            optionsBlock.setVariable("fileNamePlusPrefix", imagePrefix + fileDir + "/" + f.getName());
                            optionsBlock.write();
                        }
                    }
                    LabelValueSource.create(request).fillTemplate(thereAreCorrectFiles);
                    thereAreCorrectFiles.write();
                    
                    
                } else {   
                    LabelValueSource.create(request).fillTemplate(template.getBlock("thereAreNoImageFiles"));
                    template.getBlock("thereAreNoImageFiles").write();
                }
            }
            // This check is independent of the image one, but a type cannot equal both, so at most
            // one list is written.
            if (fileType.equals("file")) {
                if (isThereStyleFiles(files)) {
                    Template thereAreCorrectFiles = template.getBlock("thereAreCorrectFiles");
                    for (SmileFile f : files) {
                        Template optionsBlock = thereAreCorrectFiles.getBlock("options");
                        if (isFileIsStyle(f.getName())) {
                            optionsBlock.setVariable("fileName", f.getName());
                            optionsBlock.setVariable("fileNamePlusPrefix", imagePrefix + f.getDir().replace("\\", "/") + "/" + f.getName());
                            optionsBlock.write();
                        }
                    }
                    LabelValueSource.create(request).fillTemplate(thereAreCorrectFiles);
                    thereAreCorrectFiles.write();
                    
                    
                } else {   
                    LabelValueSource.create(request).fillTemplate(template.getBlock("thereAreNoStyleFiles"));
                    template.getBlock("thereAreNoStyleFiles").write();
                }
            }
                
        } else {
            LabelValueSource.create(request).fillTemplate(template.getBlock("thereAreNoTypeFound"));
            template.getBlock("thereAreNoTypeFound").write();
        }
    }
    
    /**
     * Matches by extension only, ignoring case, so "Logo.PNG" counts while a name "png" with no
     * dot does not.
     */
    private Boolean isFileIsImage(String fileName) {
        String[] imageMediaTypes = {"bmp","cod","gif","ief","ico","jpe","jpeg","jpg","jfif","svg","tif","tiff",
                "ras","cmx","pnm","pbm","pgm","ppm","rgb","xbm","xpm","xwd", "png"};
        for (String imageType : imageMediaTypes) {
            if (fileName.toLowerCase().endsWith("." + imageType)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Only a ".css" ending counts, in any letter case.
     */
    private Boolean isFileIsStyle(String fileName) {
        if (fileName.toLowerCase().endsWith(".css")) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns true as soon as one image is found, which decides between the file list and the "no
     * image files" block.
     */
    private Boolean isThereImageFiles(List<SmileFile> files) {
        if (files.size() < 1) {
            return false;
        }
        for (SmileFile file : files) {
            if (isFileIsImage(file.getName())) {
                return true;
            }
        }
        return false;
    }

    private Boolean isThereStyleFiles(List<SmileFile> files) {
        if (files.size() < 1) {
            return false;
        }
        for (SmileFile file : files) {
            if (isFileIsStyle(file.getName())) {
                return true;
            }
        }
        return false;
    }
}
