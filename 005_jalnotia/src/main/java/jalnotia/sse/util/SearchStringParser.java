package jalnotia.sse.util;

import org.apache.log4j.Logger;

import jalnotia.sse.SQL;

/** a parser for parsing free search strings, for example for usage SSE
 *  admin GUI object search
 *
 *  This parser splits the given string to tokens and recognizes
 *  (according to the default or given mapping) conjunctions and
 *  comparison operators, which are changed to the ones understood by
 *  SQL in the SQLWhereString.
 *
 *  The parser also recognizes numbers. An error is logged if there is
 *  no conjunction between two values.
 */

public class SearchStringParser {
    private static Logger logger = Logger.getLogger(SearchStringParser.class);

    /**
     * Each row's index is its category and also the index into SQL_OPERATORS, so the rows must
     * stay in step with both. The constructor fills the trailing "" slots. getNextToken never
     * returns an empty token, so an unfilled slot never matches. The array belongs to each
     * instance, so extra words do not leak between parsers.
     */
    String[][] tokens =
        { { "&&", "and", ""    },
          { "||", "or", ""     },
          { "=" },
          { "<>", "><", "!=", "not", "" },
          { "<" },
          { ">" }                 
        };

    String str = null;
    StringBuffer processed;
    StringBuffer sqlWhere;
    int index;
    String column = null;
    public static final String[] SQL_OPERATORS = new String[] {"AND", "OR", "=", "!=", "<", ">"};
    static final int OPERATOR = 0;
    static final int VALUE = 1;
    static final int CONJUNCTION = 2;

    static final int NUMBER_TOKEN = 0;
    static final int WORD_TOKEN = 1;
    static final int OTHER_TOKEN = 2;

    static final int AND = 0;
    static final int OR = 1;
    static final int EQUALS = 2;
    static final int NOT_EQUALS = 3;
    static final int GREATER_THAN = 4;
    static final int LESS_THAN = 5;
    /**
     * These are negative so they cannot clash with a row index of tokens.
     */
    static final int NUMBER = -1;
    static final int UNKNOWN = -2;

    /** Create a new parser with the given additional words for
     *  'and', 'or' and 'not'.
     */
    public SearchStringParser(String and, String or, String not) {
        // Lowercased because tokens are compared after being lowercased. A null word keeps the
        // placeholder.
        if(and != null) {
            tokens[AND][2] = and.toLowerCase();
        }
        if(or != null) {
            tokens[OR][2] = or.toLowerCase();
        }
        if(not != null) {
            tokens[NOT_EQUALS][4] = not.toLowerCase();
        }

        this.processed = null;
        this.sqlWhere = null;
        this.index = 0;
    }

    /** Get the processed search string, in lowercase.
    */
    public String getProcessedString() {
        if(processed == null) {
            return null;
        }
        else {
            return processed.toString();
        }
    }

    
    /** Get the string that can be used used in SQL queries as a WHERE -part of
     *  the select statement.
     */
    public String getSQLWhereString() {
        if(sqlWhere == null) {
            return null;
        }
        else {
            return sqlWhere.toString();
        }
    }

    /** Parse the given string according to the token mapping
     *  given to the constructor.
     */
    public void parse(String str, String column) {
        // Turns e.g. "> 5 and foo" with column "price" into the processed string "> 5 and foo". If
        // SQL.toDbFormat leaves the values as they are, the WHERE string is "price>'5' AND
        // price='foo'". Results replace any from an earlier call.
        this.str = str;
        this.column = column;
        this.index = 0;
        this.processed = new StringBuffer();
        this.sqlWhere = new StringBuffer();

        // initialize the automaton
        int expected = OPERATOR;
        String token = null;
        String operator = null;
        String sqlOperator = null;
        String conjunction = null;
        String sqlConjunction = null;
        String value = null;
        // An unexpected token is dropped and the expected state stays the same. Once set, error
        // stays set, so every later token logs again.
        boolean error = false;

        // process tokens
        while((token = getNextToken()) != null) {
            int category = getCategory(token);
            int nextExpected = -1;          
            switch(expected) {
                case OPERATOR: {
                    switch(category) {
                        case NUMBER:
                        case UNKNOWN:
                        {
                            // A bare value means equality and adds no operator text to the
                            // processed string.
                            sqlOperator = "=";
                            operator = "";
                            value = token;
                            nextExpected = CONJUNCTION;
                            break;
                        }
                        case EQUALS:
                        case NOT_EQUALS:
                        case GREATER_THAN:
                        case LESS_THAN:
                        {
                            sqlOperator = SQL_OPERATORS[category];
                            operator = token + " ";
                            nextExpected = VALUE;
                            break;
                        }
                        default: {
                            // operators and conjunctions aren't allowed
                            error = true; 
                            break;
                        }
                    }
                    break;
                }
                case VALUE: {
                    switch(category) {
                        case NUMBER:
                        case UNKNOWN:
                        {
                            value = token;
                            nextExpected = CONJUNCTION;
                            break;
                        }
                        default: {
                            // only values are allowed
                            error = true;
                            break;
                        }
                    }
                    break;
                }
                case CONJUNCTION: {
                    switch(category) {
                        case AND:
                        case OR:
                        {
                            sqlConjunction = SQL_OPERATORS[category];
                            conjunction = token;
                            nextExpected = OPERATOR;
                            break;
                        }
                        default: {                            
                            // numbers and other tokens aren't allowed
                            error = true; 
                            break;
                        }
                    }
                    break;
                }

            }
            if(error) {
                logger.error("Some error parsing search string");
            }

            if(nextExpected != -1) {
                expected = nextExpected;
            }
            // A comparison is written only once its value has arrived, and clearing operator makes
            // sure it is written once. A pending conjunction is written first, so a trailing "and"
            // with nothing after it never appears in the output.
            if(expected == CONJUNCTION && operator != null) {
                if(conjunction != null) {
                    processed.append(" " + conjunction + " ");
                    sqlWhere.append(" " + sqlConjunction + " ");
                    conjunction = null;
                }
                processed.append(operator + value);
                sqlWhere.append(column + sqlOperator + "'" + SQL.toDbFormat(value) + "'");
                operator = null;
            }
        }
    }

    /** a method to return the next operator or value in this
     *  search string, in lowercase. A token is defined as follows:
     *
     *  1) token starts from the first non-whitespace-character
     *  2) token can be:
     *      a) a sequence of letters
     *      b) a sequence of digits, '.' and ',' starting with a digit or '-'
     *      c) a sequence of other characters, excluding whitespace,
     *         letters, digits, '-', '.' and ','
     *  3) token is a string of maximum length
     *
     */
    public String getNextToken() {
        // parse must have set str first.
        if(index >= str.length()) {
            return null; // no more characters
        }
        while(Character.isWhitespace(str.charAt(index))) {
            index++;
            if(index >= str.length()) {
                return null; // no more characters
            }
        }

        // current character classifies tokens in str
        int type = -1;
        char firstChar = str.charAt(index);
        // A '-' starts a number token. A lone "-" or "1,5" then fails parseDouble and is treated
        // as a plain value.
        if(Character.isDigit(firstChar) || firstChar == '-') {
            type = NUMBER_TOKEN;
        }
        else if(Character.isLetter(firstChar)) {
            type = WORD_TOKEN;
        }
        else {
            type = OTHER_TOKEN;
        }

        // find the end of the current token
        int start = index;
        index++;
        while(index < str.length()) {
            char c = str.charAt(index);
            // Tokens of other characters stop at '-', so "!=-5" splits into "!=" and "-5".
            if((type == NUMBER_TOKEN && !Character.isDigit(c) && c != '.' && c != ',') ||
               (type == WORD_TOKEN && !Character.isLetter(c) ) ||
               (type == OTHER_TOKEN && (Character.isWhitespace(c) || Character.isDigit(c) ||
                                        Character.isLetter(c) || c == '-' || c == '.' || c == ',')))
            {
                // previous character was the last character in the token
                break;
            }
            index++;
        }

        // return the token
        return str.substring(start, index).toLowerCase();
    }


    /** a method to return the category of the given token
     */
    public int getCategory(String token) {
        // try to parse number
        try {
            // Numbers are tested first, so an extra word that parses as a number is never an
            // operator.
            Double.parseDouble(token);
            return NUMBER;
        }
        catch(NumberFormatException noItsNot) {
            // The first matching row wins.
            for(int cat = 0; cat < tokens.length; cat++) {
                for(int i = 0; i < tokens[cat].length; i++) {
                    if(token.equals(tokens[cat][i])) {
                        return cat;
                    }
                }
            }
            return UNKNOWN;
        }
    }
    



    public static void main(String[] args) {
        // Joins the arguments with spaces and logs both results at debug level, using sample extra
        // words.
        if (args.length > 0) {
            String str = args[0];
            for (int i=1; i<args.length; i++) {
                str = str + " " + args[i];
            }
            
            SearchStringParser ssp = new SearchStringParser("ja", "tai", "ei");
            ssp.parse(str, "Column");
            logger.debug("Processed string: " + ssp.getProcessedString());
            logger.debug("SQL where-string: " + ssp.getSQLWhereString());
        }
        else {
            logger.debug("Anna nyt vaikka joku lause");
        }
    }

}
