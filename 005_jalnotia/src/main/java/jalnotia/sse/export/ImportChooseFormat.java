/*
 * Renders the wizard step that chooses the CSV delimiter and quote character as radio groups, each
 * with a free "other" choice, and in process stores a choice only when it is exactly one
 * character. Each radio button starts ticked if its value matches the stored delimiter or quote,
 * so values guessed by ImportFrontPage appear preselected. The next button leads to
 * ImportSelectFields and prev leads to ImportFrontPage.
 */
package jalnotia.sse.export;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Element;
import org.apache.ecs.filter.CharacterFilter;
import org.apache.ecs.html.B;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.HR;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.sse.Adminhouse;
import jalnotia.sse.util.MultiPartRequestFactory;
import jalnotia.workspace.WorkspaceDefaults;

/*
 * Choose the delimeters and quote type for the CSV file
 */
public class ImportChooseFormat extends ImportPage{
  public ImportChooseFormat(HttpSession session, Adminhouse adm){
    super(session, adm);
  }

  @Override
  public Element render(HttpServletRequest req, HttpServletResponse res) throws Exception{
    RecordImporter tool = new RecordImporter();

    Input prevbutton = new Input("SUBMIT", "prev", getLabel("prev_button", lang));
    prevbutton.setOnClick("statusIndicator_setStatus('" + getLabel("status_loading", lang) + "');");

    Input nextbutton = new Input("SUBMIT", "next", getLabel("next_button", lang));
    nextbutton.setOnClick("statusIndicator_setStatus('" + getLabel("status_reading_csv", lang) + "');");

    // The delimiter group lays its six characters out three to a row and the quote group lays its
    // three out two to a row. Each group then gets an extra "other" cell.
    Form form = (new Form("Import", "POST")).setAcceptCharset(WorkspaceDefaults.getCharsetWWW()).setEncType("multipart/form-data")
      .addElement(tool.addLocation(2, 5))

      .addElement(
        new Table()
          .setWidth("80%")
		  .addElement(
		    new TR()
			  .addElement(
				new TD()
				  .setBgColor("#AFC7DF")
				  .addElement(new B(getLabel("export_select_delimiter", lang)))
		    )
		  )

          .addElement(
		    new TR()
			  .addElement(new TD().setVAlign("top")
			    .addElement(charRadioGroup("delim", ",;:| \t".toCharArray(), 3))
		    )
		  )

          .addElement(
		    new TR()
			  .addElement(
				new TD()
				  .setBgColor("#AFC7DF")
				  .addElement(new B(getLabel("import_quote_prompt", lang)))
		    )
		  )

          .addElement(
		    new TR()
			  .addElement(new TD().setVAlign("top")
	  	      .addElement(charRadioGroup("quote", "\"'\000".toCharArray(), 2))
		    )
		  )

      )

	  .addElement(new HR())
	  .addElement((new Div()).addElement(prevbutton).addElement(nextbutton).addAttribute("align","right"))
    ;
    return form;
  }

  private Element charRadioButton(String name, char ch){
    // The NUL character stands for "no quote" and posts an empty value, which also matches an
    // empty stored quote.
    String value = ((ch != (char)0) ? ""+ch : "");
    return
      (new Label())
        .addElement(
          (new Input("RADIO", name, value))
          .setChecked(getData(name).equals(value))
          .setAttributeFilter(new CharacterFilter())
        )
        .addElement(getLabel("char_name_" + (int)ch, lang));
  }

  /**
   * Loops one step past the last character so that the final slot becomes the "other" cell. For
   * six characters in three columns, it makes two full rows and then a row holding only "other",
   * spanning 3.
   */
  private Element charRadioGroup(String name, char[] chars, int cols){
    Table table = new Table();
    for (int i=0; i <= chars.length; i+=cols){
      TR tr = (new TR())
		.setVAlign("top");
	  // With three quote characters in two columns, the second row holds NUL and then "other"
	  // spanning one column.
	  for (int j=0; j < cols && (i+j) <= chars.length; j++){
		if( (i+j) < chars.length )
		  tr = tr.addElement( new TD().addElement(charRadioButton(name, chars[i+j])) );
		else {
		  int k = 0;
		  boolean isOther = true;
		  // "other" is ticked only when the stored value matches none of the listed characters;
		  // its text box then shows that value.
		  while(isOther && k < chars.length){
			isOther = ! getData(name).equals(chars[k] == (char)0 ? "" : ""+chars[k]);
			k++;
		  }
		  tr = tr.addElement(
		    new TD()
			 .setColSpan(cols - j)
		     .addElement(
			    new Label()
	        	  .addElement(
		          (new Input("RADIO", name, "other"))
		          .setChecked(isOther)
		          .setAttributeFilter(new CharacterFilter())
				)
		        .addElement(getLabel("char_name_other"))
			 )
			 .addElement(
			    new Input("TEXT", name +"_other", isOther ? getData(name) : "" )
				  .setSize(2)
				  .setMaxlength(1)
				  .setAttributeFilter(new CharacterFilter())
		     )
		  );
		}
	  }
      table = table.addElement(tr);
    }
    return table;
  }



  @Override
  public ImportPage process(HttpServletRequest req, HttpServletResponse res){
    MultipartRequest multi = null;
    try{
      multi = MultiPartRequestFactory.createDeprecatedMultiPartRequest(req);
    }
    catch(Exception e){
      MultiPartRequestFactory.delTmpDir(req);
      return this;
    }

    String delim = multi.getParameter("delim");
    // The "other" radio, or no choice at all, takes the value from the matching text box.
    if(delim == null || delim.equals("other")){
      delim = multi.getParameter("delim_other");
    }
    // Anything other than exactly one character is ignored and the earlier stored delimiter stays.
    if(delim != null && delim.length() == 1){
      setData("delim", delim);
    }

    String quote = multi.getParameter("quote");
    if(quote == null || quote.equals("other")){
      quote = multi.getParameter("quote_other");
    }
    // Picking the NUL radio posts "", which fails this length check, so the stored quote keeps its
    // old value.
    if(quote != null && quote.length() == 1){
      setData("quote", quote);
    }

    // Without next or prev, this page is shown again with the values just stored.
    ImportPage page =
      multi.getParameter("next") != null ? (ImportPage)(new ImportSelectFields(session, adm)) :
      multi.getParameter("prev") != null ? (ImportPage)(new ImportFrontPage(session, adm)) :
      (ImportPage)this;

    MultiPartRequestFactory.delTmpDir(req);

    return page;
  }

}
