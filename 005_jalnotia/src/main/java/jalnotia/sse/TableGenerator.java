package jalnotia.sse;

import org.apache.ecs.ConcreteElement;
import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.StringElement;
import org.apache.ecs.filter.CharacterFilter;
import org.apache.ecs.html.A;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.log4j.Logger;

import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;

/**
 * Class for creating tables.
 * 
 */
public class TableGenerator extends Adminhouse {
    private static Logger logger = Logger.getLogger(TableGenerator.class);
    /* Each type of invoice has a date field in the database, these are also the
     * resource labels. Those labels vary however, depending on the language
     * selected. Therefore we need a conversion mechanism between labels and
     * database fields. */
    public static final String[] CRITERIA = {"received", "processed", "sent", "billed", "paid", "due"};
    /**
     * DBCRITERIA is matched to CRITERIA by index ("received" to "Created", "due" to "Due"), so
     * both arrays must keep the same length and order.
     */
    public static final String[] DBCRITERIA = {"Created", "Processed", "Sent", "Billed", "Paid", "Due"};
    
    /* singleton instance */
    private static TableGenerator instance = null;
    
    /** 
     * Private constructor for the singleton.
     *
     */
    private TableGenerator() {
    }
    
    
    /**
     * Gets the singleton instance for table generating.
     *
     * @return the singleton
     */
    public static TableGenerator getGenerator() {
        // Created on the first call and returned on every later call.
        if(instance == null) {
            instance = new TableGenerator();
        }
        return instance;
    }
    
    /**
     * Get element container containing a time selector.
     *
     * @param hourInput the name that will be set for the hours as input
     * @param minInput the name that will be set for the minutes as input
     * @param hour the hour that will be used as the default
     * @param min the minute that will be used as the default
     *
     * @return A time selector as element container
     */
    public ElementContainer createTimeSelector(String hourInput, String minInput, int hour, int min) {
        // Hours 0–23. Only the option equal to hour is preselected, so an hour outside that range
        // selects none and the browser shows the first.
        Option[] hourOptions = new Option[24];
        for(int i=0; i<24; i++) {
            // The option value is the plain number; the visible text is built with width 2 and '0'
            // as fill character.
            hourOptions[i] = new Option(String.valueOf(i)).addElement(Utils.toFixedLengthString(i, 2, '0', false)).setSelected((hour == i));
        }
        // Minutes round down to a 5-minute step, e.g. min 37 gives index 7, shown as 35. Integer
        // division truncates toward zero, so -3 also gives index 0.
        int selectedMinIndex = min/5;
        // Caps at index 11 (55), so a minute of 60 or more selects 55 instead of nothing.
        if(selectedMinIndex >= 12) selectedMinIndex = 11;
        Option[] minOptions = new Option[12];
        for(int i=0; i<12; i++) {
            minOptions[i] = new Option(String.valueOf(i*5)).addElement(Utils.toFixedLengthString(i*5, 2, '0', false)).setSelected((selectedMinIndex == i));
        }
        
        return new ElementContainer().addElement(new Select(hourInput, hourOptions)).addElement(" : ").addElement(new Select(minInput, minOptions));
    }
    
    /**
     * Create a space table row using the default size of 4 columns and 10
     * pixels high.
     *
     * @param color the color of the row in hex
     *
     * @return the space table row
     */
    public TR createSpaceRow(String color) {
        return createSpaceRow(color, 10, 4);
    }
    
    /**
     * Makes a blank cell row that you can use as a space element.
     *
     * @param color the color of the row in hex
     * @param height height of the row
     * @param columns number of columns
     *
     * @return A tr with the attributes set
     */
    public TR createSpaceRow(String color, int height, int columns) {
        // color is given without '#', e.g. "FFFFFF" with height 10 gives style "height : 10px;
        // background : #FFFFFF;". The BR keeps the cell from being empty.
        TR result = (TR)new TR().addElement(new TD().setColSpan(columns).addElement(new BR())).addAttribute("style","height : "+String.valueOf(height)+"px; background : #"+color+";");
        return result;
    }
    
    /**
     * Creates the pager element. The element depends on many parameters, these
     * need to be right to get the best result.
     * 
     * @param header the document header to which we put JavaScript
     * @param form the form in which we put the pager, used also as the reference
     * to the pager
     * @param formName pager's form variable in document holder (eg myForm)
     * @param currentPage the current page index
     * @param maxPage maximum page count
     * @param lang the id of the language used in the query (language of the
     * pager)
     * @return the pager element in element container form
     */
    public ElementContainer createPager(Head header, Form form, String formName, int currentPage, int maxPage, String lang) {
        /* create needed JavaScript function for the pager */
        header.addElement(new Script().setLanguage("JavaScript").addElement("function goToPage(index) { \n"+
                "  document."+formName+".pageindex.value = index;\n"+
                "  document."+formName+".submit(); \n"+
                "}\n"
                ));
        /* create the pageindex input */
        form.addElement(new Input("hidden", "pageindex", currentPage));
        
        // goToPage, added to the header above, writes pageindex in the form named formName and
        // submits it, so formName must match the form's name in the page. Each call adds another
        // script and another hidden pageindex input.
        final int minPage = 0; /* page counter starts from 0 */
        
        // Pages count from 0, so pageAmount equals maxPage.
        int pageAmount = maxPage-minPage; /* get the page amount */
        int pagerSize = 11; /* how many pages shown on the pager */
        
        // The window shows at most 11 page links, fewer when there are fewer pages, and at least 1
        // even when maxPage is 0.
        if(pageAmount < pagerSize) { /* if the pager is larger than the page amount */
            pagerSize = pageAmount;
            if(pagerSize < 1) { /* at least 1 page must be shown */
                pagerSize = 1;
            }
        }
        // Centres the window on the current page, then clamps its start into
        // 0..pageAmount-pagerSize. Example: maxPage 20, currentPage 15 gives start 15-5=10; 10+11
        // > 20, so start becomes 9, and links 9..19 are shown as 10..20.
        int startingPage = currentPage-pagerSize/2; /* get the virtual starting page index, max end page counter will be calculated from it */
        if(startingPage < 0) { /* if the virtual starting page index is below the minimum page index */
            startingPage = 0;
        }
        if(startingPage+pagerSize > pageAmount) { /* if starting page+pager size is over the maximum page +1, note pageAmount is not a normal counter, but that is why the +1 is needed */
            // With maxPage 0 this gives startingPage -1; createLink then clamps that page to 0.
            startingPage = pageAmount-pagerSize; /* set it accordingly so a virtual starting page leads to actual starting page */
        }
        
        ElementContainer pager = new ElementContainer(); /* element for pager */
        
        /* TO BEGINNING */
        pager.addElement(createLink(currentPage, 0, maxPage, " "+getLabel("to_beginning", lang)+" "));
        
        pager.addElement(" ");
        
        /* PREVIOUS */
        pager.addElement(createLink(currentPage, currentPage-1, maxPage, " "+getLabel("previous", lang)+" "));
        
        // currentPage-1 and currentPage+1 are clamped in createLink, so on the first or last page
        // these become plain text instead of links.
        pager.addElement(" ");

        /* iterate through pages and add them to the pager */
        int pageIndex = startingPage; /* holder for a page index number */
        for(int i=0; i<pagerSize; i++) { /* loop through the amount of pages specified earlier */
            // Page indexes here are 0-based; createLink displays them 1-based.
            pager.addElement(createLink(currentPage, pageIndex, maxPage, null));
            if(i<pagerSize-1) /* add separator between pages, no need to put it after last */
                pager.addElement(" | "); /* separate pages */
            pageIndex++;
        }
        
        pager.addElement(" ");
        
        /* NEXT */
        pager.addElement(createLink(currentPage, currentPage+1, maxPage, " "+getLabel("next", lang)+" "));
        
        // The "to end" link below passes maxPage, which createLink clamps to the last page,
        // maxPage-1.
        pager.addElement(" ");
        
        /* TO END */
        pager.addElement(createLink(currentPage, maxPage, maxPage, " "+getLabel("to_end", lang)+" "));

        return pager;
    }
    
    /**
     * Creates the link used in the pager.
     *
     * @param currentPage current page used
     * @param newPage page where the link is going to head to
     * @param maxPage maximum page count
     * @param optionalLinkText optional text for the link, highlights the
     * current page link in bold unless specified
     *
     * @return the link properly set if page isn't the current page, otherwise
     * a non-link highlighted text, with span surrounding it
     */
    private ConcreteElement createLink(int currentPage, int newPage, int maxPage, String optionalLinkText) {
        // The upper clamp runs before the lower one, so with maxPage 0 the page becomes -1 and
        // then 0.
        if(newPage >= maxPage) newPage = maxPage-1; /* ensure new page isn't past the last page */
        if(newPage < 0) newPage = 0; /* ensure new page isn't below minimum page */
        // e.g. page index 0 is shown as "1".
        String text = ""+(newPage+1); /* text in pager is 1 based, person on site might get confused if index is 0 based */
        // A label text is never bolded; bold marks only the current page number.
        if(optionalLinkText != null) { /* if we are to use a label as our link text */
            text = optionalLinkText;
        } else if(currentPage == newPage) { /* if given page is current page */
            text = "<b>"+text+"</b>";
        }
        Span box = new Span();
        box.setClass("pagerLink");
        // Both branches sit in a span of class pagerLink. Only pages other than the current one
        // get a goToPage link.
        if(currentPage != newPage) { /* if link is to some other page */
            A link = new A("javascript:goToPage("+newPage+");", text);
            box.addElement(link);
        } else { /* link is just text because it does no sense to link to current page */
            box.addElement(new StringElement(text));
        }
        return box;
    }
    
    /**
     * Creates a TABLEGENERATOR button. Assumed usage is resource images named
     * name_button_url, name_button_down_url and images named name.
     * Remember to give event button some unique name.
     *
     * @param name name of the button
     * @param action what will happen when you click it
     * @param lang current language
     *
     * @return the anchor that acts as a button
     */
    public A makeButton(String name, String action, String lang) {
        try {
            // Needs the resource labels name+"_button_url", name+"_button_down_url" and
            // name+"_button" (alt text and status line); image paths are prefixed with HtmlRoot.
            A returnButton = new A().setHref("javascript:"+action).addElement(new IMG().setSrc(HtmlRoot + getLabel(name+"_button_url",lang)).setName(name).setBorder(0).setAlt(getLabel(name+"_button",lang)));
            // The rollover finds the image through document.images[name], so name must be unique
            // among the page's images.
            returnButton.setOnMouseOver("document.images['"+name+"'].src='"+HtmlRoot+getLabel(name+"_button_down_url", lang)+"'; window.status='"+getLabel(name+"_button",lang)+"'; return true;");
            returnButton.setOnMouseOut("document.images['"+name+"'].src='"+HtmlRoot+getLabel(name+"_button_url", lang)+"'; window.status=''; return true;");
            returnButton.setOnClick(action);
            return returnButton;
        } catch(Exception e) {
            logger.error("The button '"+name+"' is not found in resourcefiles!", e);
        }
        // Reached when any lookup above throws; callers must handle a null button.
        return null;
    }
    
    /**
     * Process a query string so it can be parsed. Queries are a bit more user
     * friendly this way since
     * <pre> a,b
     * a || b
     * a, b</pre>
     * and so on are possible.
     *
     * @param query the query, ie input from user
     * @param lang language of the query
     *
     * @return Properly processed query string that can be parsed.
     */
    public String processQuery(String query, String lang) {
        // Output puts a comparison operator before each term and joins terms with "&& " or "|| ",
        // with single spaces between tokens. START emits the operator, NO inverts it, WORD copies
        // the term and CONJUNCT emits the connective.
        final int START = 1;
        final int WORD = 2;
        final int CONJUNCT = 3;
        final int NO = 4;        
        int state = START;
        
        /* get the needed labels according to language */
        String no = getLabel("no", lang);
        String and = getLabel("and", lang);
        String or = getLabel("or", lang);
        
        /* process the query; a state that doesn't advance i leaves the
         * current character for the next state */
        StringBuffer result = new StringBuffer("");
        int i = 0;
        while(i<query.length()) {
            char c = query.charAt(i);
            // Spaces between tokens are dropped here; inside WORD a space is inspected for a
            // following connective instead.
            if(c == ' ') {
                i++;
                continue;
            }
            switch(state) {
                case START:
                    // An explicit "=", "<" or ">" is copied as is; "<>" and "><" both become "<>".
                    if(c == '=') {
                        result.append(c);
                        result.append(' ');
                        state = WORD;
                        i++;
                    } else if(c == '<' || c == '>') {
                        if(i+2 <= query.length() && (query.substring(i, i+2).equals("<>") || query.substring(i, i+2).equals("><"))) {
                            result.append("<> ");
                            state = WORD;
                            i += 2;
                        } else {
                            result.append(c);
                            result.append(' ');
                            state = WORD;
                            i++;
                        }
                    } else if(c == no.toLowerCase().charAt(0) || c == no.toUpperCase().charAt(0)) {
                        // The "no" label counts only when a space follows it. Letters are compared
                        // one by one against the label's lower and upper case forms; otherwise the
                        // character starts a plain term with an implied "=".
                        if(query.length()-i > no.length()) {
                            boolean match = true;
                            int j;
                            for(j=1; j<no.length(); j++) {
                                char temp = query.charAt(j+i);
                                if(!(temp == no.toLowerCase().charAt(j) || temp==no.toUpperCase().charAt(j)))
                                    match = false;
                            }
                            if(match && query.charAt(i+j) == ' ') {
                                state = NO;
                                i += j+1;
                            } else {
                                result.append("= ");
                                state = WORD;
                            }
                        } else {
                            result.append("= ");
                            state = WORD;
                        }
                    } else {
                        // Anything else starts a term with an implied "="; i is not advanced, so
                        // WORD reads this character.
                        result.append("= ");
                        state = WORD;
                    }
                    break;
                case WORD:
                    while(i<query.length() && state==WORD) {
                        c = query.charAt(i);
                        if(c == ' ' || c == ',') {
                            if(c == ' ') {
                                i++;
                                if(i >= query.length()) break;
                                char temp = query.charAt(i);
                                // A space followed by the and, or or no label plus a space, by "||
                                // " or "&& ", or by an operator ends the term. The next token is
                                // left unread for CONJUNCT.
                                if(query.length() > i+and.length()+1 && query.substring(i, i+and.length()+1).equalsIgnoreCase(and+" ")) {
                                    result.append(' ');
                                    state = CONJUNCT;
                                    break;
                                } else if(query.length() > i+or.length()+1 && query.substring(i, i+or.length()+1).equalsIgnoreCase(or+" ")) {
                                    result.append(' ');
                                    state = CONJUNCT;
                                    break;
                                } else if(query.length() > i+no.length()+1 && query.substring(i,i+no.length()+1).equalsIgnoreCase(no+" ")) {
                                    result.append(' ');
                                    state = CONJUNCT;
                                    break;
                                } else if(query.length() > i+3 && (query.substring(i, i+3).equals("|| ") || query.substring(i, i+3).equals("&& "))) {
                                    result.append(' ');
                                    state = CONJUNCT;
                                    break;
                                } else if(temp == '=' || temp == '<' || temp == '>') {
                                    result.append(' ');
                                    state = CONJUNCT;
                                    break;
                                } else if(temp == ',') {
                                    result.append(' ');
                                    i++;
                                    state = CONJUNCT;
                                    break;
                                } else {
                                    // A space followed by an ordinary character is kept inside the
                                    // term, so a value of several words stays one term.
                                    result.append(' ');
                                    result.append(temp);
                                    i++;
                                }
                            } else if(c == ',') {
                                // A comma ends the term and is consumed; if no connective follows,
                                // CONJUNCT supplies "||".
                                result.append(' ');
                                i++;
                                state = CONJUNCT;
                                break;
                            }
                        } else {
                            result.append(c);
                            i++;
                        }
                    }
                    break;
                case CONJUNCT:
                    boolean andmatch = true;
                    boolean ormatch = true;
                    if(and.length()>query.length()-i) {
                        andmatch = false;
                    } else {
                        int j;
                        for(j=0; j<and.length(); j++) {
                            char temp = query.charAt(i+j);
                            if(!(temp == and.toLowerCase().charAt(j) || temp==and.toUpperCase().charAt(j)))
                                andmatch = false;
                        }
                    }
                    if(or.length()>query.length()-i) {
                        ormatch = false;
                    } else {
                        int j;
                        for(j=0; j<or.length(); j++) {
                            char temp = query.charAt(i+j);
                            if(!(temp == or.toLowerCase().charAt(j) || temp==or.toUpperCase().charAt(j)))
                                ormatch = false;
                        }
                    }
                    // The localized words become "&& " and "|| " only when a space follows them.
                    if(andmatch && query.charAt(i+and.length()) == ' ') {
                        result.append("&& ");
                        i += and.length()+1;
                        state = START;
                    } else if(ormatch && query.charAt(i+or.length()) == ' ') {
                        result.append("|| ");
                        i += or.length()+1;
                        state = START;
                    } else {
                        if(i+3 <= query.length() && (query.substring(i,i+3).equals("|| ") || query.substring(i,i+3).equals("&& "))) {
                            result.append(query.substring(i, i+3));
                            state = START;
                            i += 3;
                        } else {
                            // Two terms with no connective between them are joined with "||", so a
                            // plain list means any of them.
                            result.append("|| ");
                            state = START;
                        }
                    }
                    break;
                case NO:
                    // After "no" the operator is inverted: "<" gives ">", ">" gives "<", and "="
                    // or a bare term gives "<>".
                    if(c == '<') {
                        result.append("> ");
                        state = WORD;
                        i++;
                    } else if(c == '>') {
                        result.append("< ");
                        state = WORD;
                        i++;
                    } else {
                        if(c == '=') {
                            i++;
                        }
                        result.append("<> ");
                        state = WORD;
                    }
                    break;
            }
        }
        return result.toString();
    }
    
    /**
     * Generate the export form. The export form consists of format selector and
     * export button with the needed JavaScript to make it work properly.
     * However, the formats need to be loaded in to the array before this is
     * called.
     *
     * @param formats the exportable file formats as strings
     * @param lang current language in use
     *
     * @return form used for exporting the list
     */
    public Form getExportForm(String[] formats, String lang) {
        // The form is named "exportform", and the same name goes to getExportControls, whose
        // button script reads document.exportform; the two must match.
        Form form = new Form().setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).setName("exportform");
        form.addElement(getExportControls("exportform", formats, lang));
        return form;
    }
    
    /**
     * Gets the basic controls used in any export form.
     *
     * @param formName the name of the form where they are being added
     * @param formats supported formats to show in the select
     * @param lang the language used for the format chooser label
     *
     * @return the export controls
     */
    public ElementContainer getExportControls(String formName, String[] formats, String lang) {
        Option[] options = new Option[formats.length+1];
        // The placeholder comes first with -1, so format i sits at options[i+1] and carries i.
        options[0] = new Option("-", -1).addElement(getLabel("chooseformat", lang));
        
        for(int i=0; i<formats.length; i++) {
            options[i+1] = new Option(formats[i], i).addElement(formats[i]);
        }
        
        Input button = new Input("BUTTON", "exportbutton", "  Export  ");
        // Passes the selected option's value to doExport, which the page must define.
        button.setOnClick("doExport(document."+formName+".exportformatselect.options[document."+formName+".exportformatselect.selectedIndex].value);");
        ElementContainer ec = new ElementContainer().addElement(new Select("exportformatselect", options)).addElement(" ").addElement(button);
        return ec;
    }
    
    /**
     * Makes a character radio button with its label in a langauge independent
     * manner.
     *
     * @param name name of the button
     * @param ch char to add
     * @param checked checked state of the button
     * @param lang language to use
     *
     * @return a label element that has the radio button and text in it
     */
    private Element charRadioButton(String name, char ch, boolean checked, String lang) {
        String value;
        // A 0 char gives an empty radio value.
        if(ch!=0) value = ch+"";
        else value = "";
        // The label key uses the character's numeric code, e.g. ',' looks up "char_name_44" and
        // tab looks up "char_name_9".
        return new Label().addElement(new Input("RADIO", name, value).setChecked(checked).setAttributeFilter(new CharacterFilter())).addElement(getLabel("char_name_"+(int)ch, lang));
    }
    
    /**
     * Gets the delimiter table for download/export forms.
     *
     * @param name name of the radio buttons
     * @param chars chars shown on the buttons
     * @param cols number of columns
     * @param delim selected delimiter
     * @param other is the selected delimiter one of the above or an other
     * delimiter
     * @param otherDelim other delimiter
     * @param lang language used
     *
     * @return the delimiter table
     */
    public Table getDelimiterTable(String name, char[] chars, int cols, char delim, boolean other, String otherDelim, String lang) {
        Table table = new Table();
        
        // Runs up to chars.length inclusive, keeping one extra slot for the "other" choice.
        // Example: 5 chars and cols 3 give a row of three chars, then two chars plus the other
        // cell spanning 1; 3 chars put the other cell on its own row spanning 3. cols must be at
        // least 1, or i never advances.
        for(int i=0; i<=chars.length; i+=cols) {
            TR tr = new TR().setVAlign("top");
            for(int j=0; j < cols && i+j <= chars.length; j++) {                
                if(i+j < chars.length) {
                    // A listed char is checked only when it equals delim and other is false.
                    tr = tr.addElement(new TD().addElement(charRadioButton(name, chars[i+j], chars[i+j]==delim && !other, lang)));
                } else {
                    // The other cell spans the remaining columns; its text field name+"_other"
                    // accepts one character.
                    tr = tr.addElement(new TD().setColSpan(cols-j).addElement(new Label().addElement(new Input("RADIO", name, "other").setChecked(other).setAttributeFilter(new CharacterFilter())).addElement(getLabel("char_name_other", lang))).addElement(new Input("TEXT", name+"_other", otherDelim).setSize(2).setMaxlength(1).setAttributeFilter(new CharacterFilter())));
                }
            }
            table = table.addElement(tr);
        }
        return table;
    }
    
}
