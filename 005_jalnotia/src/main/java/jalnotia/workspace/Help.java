/*
 * Immutable help entry holding an id, target, language and description. getHelp resolves the
 * target through the inherited getHelpTarget and builds the entry from it.
 */
package jalnotia.workspace;

import jalnotia.sse.Adminhouse;

public class Help extends Adminhouse{
    private String id;
    private String target;
    private String language;
    private String description;
    
    public Help(String id,String target,String language,String description){
        this.id = id;
        this.target = target;
        this.language = language;
        this.description = description;
    }
    
    public String getID(){
        return this.id;
    }
    
    public String getTarget(){
        return this.target;
    }
    
    public String getLanguage(){
        return this.language;
    }
    
    public String getDescription(){
        return this.description;
    }
    
    public static Help getHelp(String id, String language) throws Exception{
        String target = getHelpTarget(id);
        // The description is always an empty string here; only the target is looked up.
        Help helpObject = new Help(id,target,language,"");
        
        return helpObject;
    }
}
