/*
 * A servlet that renders a small pop-up calendar page used to pick a date for a field in the
 * opener window. doGet takes the preselected value from the "selected" parameter and parses it as
 * dd.MM.yyyy, falling back to parseDate and readNumbers. It then chooses the month to show from
 * the year and month parameters, the selected date or today, and writes that year and month back
 * into the ParameterManager so makeUrlString links carry them. makeMonthTable builds the day grid
 * by advancing the calendar one day at a time. A clicked day runs the page script selectDate,
 * which writes the date into the opener field named by "inputfield", calls
 * opener.callMeAfterSelectingDate if it exists, and closes the window.
 */
package jalnotia.web;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.Head;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Link;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

import jalnotia.sse.Adminhouse;
import jalnotia.tools.ui.web.TableTool;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.Utils;
import jalnotia.workspace.WorkspaceDefaults;

public class DateSelect extends Adminhouse implements ParameterInitializer {


  /**
   * Parameter names, also used as query keys in every generated link, so a link brings the same
   * state back to this servlet on the next request.
   */
  private static final String INPUT_FIELD = "inputfield";
  private static final String CURRENT_VALUE = "selected";  
  private static final String YEAR = "year";
  private static final String MONTH = "month";
  
  
  private static final String BG_COLOR = "#EEEEEE";

  // for the month name table
  private static final String MONTH_BG_COLOR = "#E0E0E0";
  private static final String SELECTED_MONTH_COLOR = "#BCD2EE";

  /**
   * In makeMonthTable these colors are applied in order (Sunday or weekday first, then today, then
   * selected day), so a later match overrides an earlier one in the same cell.
   */
  private static final String SUNDAY_COLOR = "#E46E6E";
  private static final String WEEKDAY_COLOR = "#BBBBBB";
  private static final String SELECTED_DAY_COLOR = "#98D398";
  private static final String CURRENT_DAY_COLOR = "#BCD2EE";
  private static final String EMPTY_COLOR = "#E0E0E0";


  /**
   * Year and month are registered with Integer defaults 2001 and 1; inputfield and selected have
   * no default.
   */
  public void initParameters(ParameterManager pm) {
    pm.addParameter(INPUT_FIELD, 0);
    pm.addParameter(CURRENT_VALUE, 0);
    pm.addParameter(YEAR, 1, new Integer(2001));
    pm.addParameter(MONTH, 1, new Integer(1));
  }    


  public DateSelect() {
    super();
  }


  /**
   * POST is handled exactly like GET, so the page renders the same way for both methods.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    doGet(req, res);
  }    



  public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    // The session language code drives both the labels and the Locale, whose country part is the
    // same code upper-cased, e.g. "de" gives de_DE.
    HttpSession session = getSession(req, res);
    String lang = (String)session.getAttribute("sse.admin.lang");


    // read parameters
    ParameterManager parameters = new ParameterManager(this, req);


    // set up variables
    Locale locale = new Locale(lang, lang.toUpperCase());

    // Both labels are comma-separated lists: month names in calendar order, and short day names
    // starting with Monday.
    String monthNames[] = Utils.split( getLabel("month_names", lang) , ",");
    String dayNamesMondayFirst[] = Utils.split( getLabel("day_names_short", lang) , ",");

    // The same dd.MM.yyyy pattern is used to read the incoming value, to show the legends and to
    // build the string that selectDate writes into the input field.
    DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");

    // create calendar object for current date
    Calendar now = Calendar.getInstance(locale);

    // rearrange labels according to the first day of the week
    String dayNames[] = null;
    // The header labels are rotated so they start at the locale's first weekday. Calendar.SUNDAY
    // is 1 and MONDAY is 2, so a Sunday-first locale gives d = -1, wrapped to 6, and dayNames[0]
    // becomes dayNamesMondayFirst[6], the Sunday label.
    if( now.getFirstDayOfWeek() == now.MONDAY ) {
      dayNames = dayNamesMondayFirst;
    }
    else {
      dayNames = new String[7];
      int d = now.getFirstDayOfWeek() - now.MONDAY;
      if (d < 0) { d += 7; }
      for(int i=0; i<7; i++ ) {
        dayNames[i] = dayNamesMondayFirst[(i + d) % 7];
      }
    }

    // create calendar object for selected date
    Calendar selected = null;
    // A value that neither the formatter nor parseDate can read leaves selected null, and the page
    // then shows no highlighted day.
    if( parameters.wasGiven(CURRENT_VALUE) ) {
      try {
        Date selectedDate = formatter.parse( parameters.getString(CURRENT_VALUE) );
        selected = Calendar.getInstance(locale);
        selected.setTime(selectedDate);
        // Because the pattern uses four y's, a two-digit year such as "05.03.24" parses literally
        // as year 24. parseDate re-reads it and adds the current century, giving (current year /
        // 100) * 100 + 24.
        if (selected.get(Calendar.YEAR) < 100) { selected = parseDate(parameters.getString(CURRENT_VALUE), locale); }
      }
      catch( ParseException pe ) {
        // fall back to reading the day, month and year numbers from the value
        selected = parseDate(parameters.getString(CURRENT_VALUE), locale);
      }

    }


    // create calendar object for first day of the current month
    Calendar cal = Calendar.getInstance(locale);
    // The month parameter is only consulted together with year. Without a year, the month of the
    // selected date is shown, or else the current month. Each branch puts cal on day 1, which
    // makeMonthTable requires. The month parameter is 1-based while Calendar months are 0-based,
    // hence the -1.
    if( parameters.wasGiven(YEAR) ) {
      cal.set(parameters.getInt(YEAR), parameters.getInt(MONTH)-1, 1);
    }
    else if( selected != null ) {
      cal.set(selected.get(selected.YEAR), selected.get(selected.MONTH), 1);
    }
    else {
      cal.set(cal.DAY_OF_MONTH, 1);
    }


    // Writing the resolved values back means that makeMonthTable, the year label and every
    // makeUrlString link see the month actually displayed, even when year and month were not in
    // the request.
    parameters.setParameter(YEAR, cal.get(cal.YEAR));
    parameters.setParameter(MONTH, cal.get(cal.MONTH)+1);


    // create the month selector
    Table innerYearTable = new Table().setBorder(0).setCellSpacing(0).setCellPadding(2);
    // The current month is shown bold without a link. Every other month links to this servlet with
    // all current parameters and only month replaced, e.g. i = 2 gives month=3.
    for( int i=0; i<12; i++ ) {
      TD monthCell = new TD();
      if( i == (parameters.getInt(MONTH)-1) ) {
        monthCell.setBgColor(SELECTED_MONTH_COLOR).addElement( new B(monthNames[i]) );
      }
      else {
          monthCell.setBgColor(MONTH_BG_COLOR).addElement( new A("DateSelect" + makeUrlString(parameters, MONTH, String.valueOf(i+1)) , monthNames[i]) );
      }

      innerYearTable.addElement( new TR().addElement( monthCell ) );
    }

    Table yearTable = new Table()
                           .setBorder(0)
                           .setCellSpacing(0)
                           .setCellPadding(1)
                           .addElement(
                               new TR()
                                   .setBgColor("#000000")
                                   .addElement(
                                       new TD()
                                           .addElement(innerYearTable)
                                       )
                               );


    // create the year selector
    A previousYear = new A( "DateSelect" + makeUrlString(parameters, YEAR, String.valueOf(parameters.getInt(YEAR)-1)), "<<" );
    // Both year links keep the displayed month and replace only the year by one less or one more.
    A nextYear = new A( "DateSelect" + makeUrlString(parameters, YEAR, String.valueOf(parameters.getInt(YEAR)+1)), ">>" );


    // creat the close button
    Input closeButton = new Input("BUTTON", "close_button", "     " + getLabel("close", lang) + "     ");
    // Closing still notifies the opener through closeDateSelect but leaves the field value
    // unchanged.
    closeButton.setOnClick("closeDateSelect()");

    // create the clear button
    Input clearButton = new Input("BUTTON", "clear_button", "  " + getLabel("clear", lang) + "  ");
    // Clearing writes an empty string into the opener's field and then closes through selectDate.
    clearButton.setOnClick("selectDate('')");


    // selected value legend
    ElementContainer selectedLegend = new ElementContainer();
    // With a selection, the legend links back to the selected date's month, passing selected and
    // inputfield along so the highlight and target field survive.
    if( selected != null ) {
      selectedLegend.addElement(
                       new A()
                           .setHref(
                               AdminRoot + "DateSelect?" +
                               YEAR + "=" + selected.get(selected.YEAR) + "&" +
                               MONTH + "=" + (selected.get(selected.MONTH)+1) + "&" +
                               CURRENT_VALUE + "=" + parameters.getString(CURRENT_VALUE) + "&" +
                               INPUT_FIELD + "=" + parameters.getString(INPUT_FIELD)
                               )
                           .addElement(
                               new IMG(HtmlRoot + "pics/color2.gif", 1)
                               )
                           .addElement(
                               " " + getLabel("selected_day", lang)
                               )
                           .addElement(
                               " (" + formatter.format( selected.getTime() ) + ")"
                               )
                       );
    }
    else {
      // Without a selection, the legend shows only the color sample and label, with no link.
      selectedLegend.addElement(
                       new IMG(HtmlRoot + "pics/color2.gif", 1)
                       );
      selectedLegend.addElement(
                       " " + getLabel("selected_day", lang)
                       );
    }

    // current day legend
    A todayLegend =
          new A()
            .setHref(
                AdminRoot + "DateSelect?" +
                YEAR + "=" + now.get(now.YEAR) + "&" +
                MONTH + "=" + (now.get(now.MONTH)+1) + "&" +
                CURRENT_VALUE + "=" + parameters.getString(CURRENT_VALUE) + "&" +
                INPUT_FIELD + "=" + parameters.getString(INPUT_FIELD)
                )
            .addElement(
                new IMG(HtmlRoot + "pics/color1.gif", 1)
                )
            .addElement(
                " " + getLabel("today", lang)
                )
            .addElement(
                " (" + formatter.format( now.getTime() ) + ")"
                );


    // create the layout table
    Table layOut = new Table()
                       .setBorder(0)
                       .setCellSpacing(0)
                       .setCellPadding(6)
                       .addElement(
                           new TR()
                               .setVAlign("top")
                               .addElement(
                                   new TD()
                                       .setVAlign("top")
                                       .setRowSpan(3)
                                       .addElement(yearTable)
                                   )
                               .addElement(
                                   new TD()
                                       .addElement("&#160;")
                                   )
                               .addElement(
                                   new TD()
                                       .setAlign("right")
                                       .addElement(previousYear)
                                   )
                               .addElement(
                                   new TD()
                                       .setAlign("center")
                                       .addElement( new B(parameters.getString(YEAR)) )
                                   )
                               .addElement(
                                   new TD()
                                       .addElement(nextYear)
                                   )
                           )
                       .addElement(
                           new TR()
                               .setVAlign("top")
                               .addElement(
                                   new TD()
                                       .setColSpan(4)
                                       .addElement(
                                           makeMonthTable(cal, selected, now, dayNames, parameters, locale)
                                           )
                                   )
                           )
                       .addElement(
                           new TR()
                               .setVAlign("top")
                               .addElement(
                                   new TD()
                                       .addElement(
                                           new Form()
                                           .setAcceptCharset(
                                           WorkspaceDefaults.getCharsetWWW())

                                               .addElement(
                                                   new B()
                                                       .addElement(clearButton)
                                                   )
                                           )
                                   )
                               .addElement(
                                   new TD()
                                       .setColSpan(3)
                                       .addElement(
                                           new Form()
                                           .setAcceptCharset(
                                           WorkspaceDefaults.getCharsetWWW())

                                               .addElement(
                                                   new B()
                                                       .addElement(closeButton)
                                                   )
                                           )
                                       .addElement(
                                           todayLegend
                                           )
                                       .addElement(
                                           new BR()
                                           )
                                       .addElement(
                                           selectedLegend
                                           )
                                   )
                           );



    res.setContentType(getContentType());
    PrintWriter out = res.getWriter();
    // The head script builds the field reference from scriptReference. If inputfield does not look
    // like a property path, the reference is empty and the script sets a bare ".value".
    Document document = new Document()
        .setDoctype(new Doctype.Html40Transitional())
        .setHead(new Head()
            .addElement(new Link().setRel("stylesheet").setType("text/css").setHref(HtmlRoot + "date.css"))
            .addElement(new Script()
                .setLanguage("JavaScript1.2")
                .addElement(
                "function selectDate(newValue) {\n " +
                scriptReference(parameters.getString(INPUT_FIELD)) + ".value=newValue;\n" +
                " closeDateSelect();\n" +
                "}\n" +
                "function closeDateSelect() {" +
                " if(opener.callMeAfterSelectingDate)\n" +
                "   opener.callMeAfterSelectingDate(" +
                scriptReference(parameters.getString(INPUT_FIELD)) + ");\n" +
                " window.close();" +
                "}" )
                )
        )
        .setBody(new Body()
            .setBgColor(BG_COLOR).addElement(layOut));
    // The whole document is written at once, then the writer is flushed and closed, so nothing may
    // be written to the response after this.
    document.output(out);
    out.flush();
    out.close();

  }



  /*
   * creates a table with days of the month
   */
  public Table makeMonthTable(Calendar cal, Calendar selected, Calendar now, String[] dayNames, ParameterManager parameters, Locale locale) {

    // cal must point at day 1 of the month to show. It is advanced in place, one day per cell, and
    // ends on day 1 of the next month, so callers must not rely on its value afterwards. Today is
    // matched by year plus day of year.
    int currentYear = now.get(now.YEAR);
    int currentDayOfYear = now.get(now.DAY_OF_YEAR);


    // create a table
    TableTool tt = new TableTool();
    Table innerMonthTable = tt.getInnerTable();

    int month = cal.get(cal.MONTH);

    // insert table head
    innerMonthTable.addElement( tt.getHeaderRow(dayNames) );


    // The first weekday comes from the same locale as the header labels built in doGet, so columns
    // and labels line up.
    int firstDayOfWeek = cal.getFirstDayOfWeek();
    int weekDayCount = 0;


    DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");

    // fill the empty days in the first week
    TR weekRow = new TR();
    // This is the number of blank columns before day 1. For example, if the month starts on a
    // Wednesday (4) and weeks start on Monday (2), there are 2 blank columns. A negative
    // difference wraps by adding 7.
    int emptyCols = cal.get(cal.DAY_OF_WEEK) - firstDayOfWeek;
    if( emptyCols < 0 ) {
      emptyCols+=7;
    }
    // When the month starts on the first weekday, emptyCols is 0 and no blank cell is added, since
    // a colspan of 0 would be meaningless.
    if( cal.get(cal.DAY_OF_WEEK) != firstDayOfWeek ) {
      weekRow.addElement( new TD().setBgColor(EMPTY_COLOR).setColSpan(emptyCols).addElement( "&#160;" ) );
      weekDayCount+=emptyCols;
    }

    // add days to the table
    while( cal.get(cal.MONTH) == month ) {
      // One cell is made per day, as long as advancing cal keeps it inside the original month.
      TD dayCell = new TD();

      // highlight sundays
      if( cal.get(cal.DAY_OF_WEEK) == cal.SUNDAY ) {
        dayCell.setBgColor(SUNDAY_COLOR);
      }
      else {
        dayCell.setBgColor(WEEKDAY_COLOR);
      }

      // highlight the current day
      if( (cal.get(cal.YEAR) == currentYear) && (cal.get(cal.DAY_OF_YEAR) == currentDayOfYear) ) {
        dayCell.setBgColor(CURRENT_DAY_COLOR);
      }

      // fill day cell
      if( (selected != null) && ((cal.get(cal.YEAR) == selected.get(selected.YEAR)) && (cal.get(cal.MONTH) == selected.get(selected.MONTH)) && (cal.get(cal.DAY_OF_MONTH) == selected.get(selected.DAY_OF_MONTH)) ) ) {
        // The selected day is shown bold without a link, so clicking it cannot re-select it.
        dayCell.addElement( new B( String.valueOf(cal.get(cal.DAY_OF_MONTH)) ) ).setBgColor(SELECTED_DAY_COLOR);
      }
      else {
        // The other days link to "#". The onclick that writes the date is only attached when an
        // input field was named; otherwise the numbers are inert links.
        String dateString = formatter.format( cal.getTime() );
        A link = new A("#", String.valueOf(cal.get(cal.DAY_OF_MONTH)) );
        if( parameters.wasGiven(INPUT_FIELD) )
          link.setOnClick("selectDate('" + dateString + "')");
        dayCell.addElement( link );
      }

      // add day cell
      weekRow.addElement( dayCell );

      // increase calndar by one day
      cal.add(cal.DATE, 1);

      // increase week day counter and check is a new row should be started
      weekDayCount+=1;
      // After advancing, a new first weekday means the week just filled is complete. A fresh row
      // is opened only if that day is still in the month, so no empty row trails the table.
      if( cal.get(cal.DAY_OF_WEEK) ==  firstDayOfWeek ) {
        innerMonthTable.addElement( weekRow );
        weekDayCount = 0;
        if( cal.get(cal.MONTH) == month ) {
          weekRow = new TR();
        }
      }

    }

    // fill the last empty days
    if( cal.get(cal.DAY_OF_WEEK) !=  firstDayOfWeek ) {
      // Pads the last week. For example, with Monday first, a month ending on a Wednesday leaves
      // weekDayCount at 3, so the padding cell spans 4 columns.
      weekRow.addElement( new TD().setBgColor(EMPTY_COLOR).setColSpan(7-weekDayCount).addElement( "&#160;" ) );
      innerMonthTable.addElement( weekRow );
    }

    return tt.getOuterTable(innerMonthTable);

  }



  /*
   * return the url when changing a single parameter. (not very elegant)
   */
  String makeUrlString(ParameterManager parameters, String toBeChanged, String newValue) {

    // Builds a query string from every registered parameter, with the one named toBeChanged
    // replaced by newValue. The first pair gets '?' and all later pairs get '&', and values are
    // appended as they are. The result is appended to "DateSelect".
    Enumeration parameterNames = parameters.getParameterNames();
    String urlString = "";

    char symbol = '?';
    while( parameterNames.hasMoreElements() ) {
      String parameter = (String)parameterNames.nextElement();
      if( parameter.equals(toBeChanged) ) {
        urlString += symbol + parameter + '=' + newValue;
        if( symbol == '?' ) symbol = '&';
      }
      else {
        // Other parameters whose value is an empty string are dropped from the link, but the
        // changed parameter is always written, even when empty.
        if( !parameters.getString(parameter).equals("") ) {
          urlString += symbol + parameter + '=' + parameters.getString(parameter);
          if( symbol == '?' ) symbol = '&';
        }
      }

    }

    return urlString;

  }

  /*
   * returns the field reference if it only holds a property path, else an empty string
   */
  private static String scriptReference(String s) {
    // Returns the value unchanged only if it consists solely of word characters, '$', '.',
    // brackets and quotes. For example, "document.form1.date" is kept, while anything containing
    // parentheses or spaces yields "".
    return (s != null && s.matches("[\\w$.\\[\\]'\"]*")) ? s : "";
  }







/**
   * Helper method to read the date from a string like "DD.MM.YYYY",
   * "DD-MM-YY" or "DD" etc.
   * @param s date string
   * @return calendar set to the date, or null if the string holds no valid date
   */


  public Calendar parseDate(String s, Locale locale) {
    // Missing trailing parts keep the current month and year: "5" gives the 5th of the current
    // month, and "5.3" gives March 5th of the current year. A day outside 1..31 or a month outside
    // 1..12 returns null. The year itself is not range-checked.
    int[] numbers = readNumbers(s);
    if (numbers == null || numbers.length == 0) {
      return null;
    }
    if (!(numbers[0] >= 1 && numbers[0] <= 31)) {
      return null;    //no valid day of month
    }

    Calendar cal = Calendar.getInstance(locale);
    cal.set(Calendar.DAY_OF_MONTH, numbers[0]);
    if (numbers.length > 1) {
      if (numbers[1] >= 1 && numbers[1] <= 12) {
        cal.set(Calendar.MONTH, numbers[1]-1);

        if (numbers.length > 2) {
          int year = numbers[2];
          // Years below 100 are placed in the current century. The calendar's year is still the
          // current one here, because only day and month have been set.
          if (year < 100) {
            year += (cal.get(Calendar.YEAR) / 100) * 100;
          }
          cal.set(Calendar.YEAR, year);
        }
      }
      else {
        return null;    //no valid month
      }
    }

    return cal;
  }

  /**
   * Helper method to read the numbers in a string like "DD.MM.YYYY",
   * "DD-MM-YY" or "DD" etc.
   * @param str the string where 3 number tokens should be
   * @return the numbers found, at most 3
   */
  public static int[] readNumbers(String str) {
    // Collects up to three runs of consecutive digits, ignoring everything else. For example,
    // "12.05.2003" gives {12, 5, 2003}, " 7x" gives {7}, and a string without digits gives an
    // empty array.
    int charIndex = 0;
    int numberIndex = -1;
    boolean digitFlag = false;
    StringBuffer numbers[] = new StringBuffer[3];
    numbers[2] = null;
    numbers[1] = null;
    numbers[0] = null;


    for(; charIndex<str.length(); charIndex++) {
      char c = str.charAt(charIndex);
      // digitFlag marks whether the previous character was a digit. The first digit after a
      // non-digit opens the next of the three buffers.
      if (Character.isDigit(c)) {
        if (!digitFlag) {
          numbers[++numberIndex] = new StringBuffer();
          digitFlag = true;
        }

        numbers[numberIndex].append(c);
      }
      else if (digitFlag) {
        digitFlag = false;
        // Scanning stops at the first non-digit after the third run. A string that ends inside the
        // third run simply ends the loop, so no fourth buffer is ever opened.
        if (numberIndex == 2) {
          break;
        }
      }
    }

      // The array has exactly as many entries as runs were found.
      int[] result = new int[numberIndex+1];
      for(int i=0; i<=numberIndex; i++) {
        try {
          // A run too long for an int throws NumberFormatException, which is caught, so that slot
          // keeps its default 0.
          result[i] = Integer.parseInt(numbers[i].toString());
        }
        catch (NumberFormatException nfe) {    //shold never happen
        }
      }

    return result;
  }




}
