package jalnotia.workspace.customer.controller;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import jalnotia.util.Utils;

/**
 * This class parses out different Expressions from a String according to
 * different tokens.
 *
 */
public class SearchStringParser {
  private static final Logger logger = Logger.getLogger(SearchStringParser.class);

  /**
   * The enums used for different type of search comparisons
   *
   */
  public enum ComparisonType {
    NOT, LESSEQ, MOREEQ, LESS, MORE, EQUALS
  }

  /** List of tokens for OR */
  private String[] or = new String[]{"||", "or"};
  /** List of tokens for AND */
  private String[] and = new String[]{"&&","and"};
  /** List of tokens for NOT */
  private String[] not = new String[]{"<>","><","!=","not"};
  /** List of tokens for LESSEQ */
  private String[] lessEq = new String[]{"<="};
  /** List of tokens for MOREEQ */
  private String[] moreEq = new String[]{">="};
  /** List of tokens for LESS */
  private String[] less = new String[]{"<"};
  /** List of tokens for MORE */
  private String[] more = new String[]{">"};
  /** List of tokens for EQUALS */
  private String[] equals = new String[]{"="};

  /**
   * LinkedHashMap keeps insertion order, and parseExpression tries the types in that order.
   */
  private Map<ComparisonType, String[]> tokens = new LinkedHashMap<ComparisonType, String[]>();
  private String str;
  private List<Expression> expressions;

  public SearchStringParser(String str) {
    if (str == null) {
        String msg = "Parsed string can not be null";
        logger.error(msg);
      throw new IllegalArgumentException(msg);
    }
    // Lower-casing lets "OR", "AND" and "NOT" match the lower-case word tokens.
    setStr(str.toLowerCase().trim());

    // The order of entry is important
    tokens.put(ComparisonType.NOT, not);
    tokens.put(ComparisonType.LESSEQ, lessEq);
    tokens.put(ComparisonType.MOREEQ, moreEq);
    tokens.put(ComparisonType.LESS, less);
    tokens.put(ComparisonType.MORE, more);
    tokens.put(ComparisonType.EQUALS, equals);
  }

  /**
   * Parses the given String and fills the expressions with the corresponding
   * Expressions.
   *
   */
  public void parse() {
    // Each OR part becomes one Expression. For example, "<10 or >= 100 && <= 200" gives LESS 10,
    // then an expression whose and-list is MOREEQ 100 and LESSEQ 200.
    expressions = new LinkedList<Expression>();

    for (String orEx1 : Utils.split(str, or[0])) {
        for (String orEx2 : Utils.split(orEx1, or[1])) {
        orEx2 = orEx2.trim();
        // Empty pieces, such as those from a leading "or" or from "||  ||", are skipped.
        if (orEx2.equals("")) {
          continue;
        }

        Expression expression = new Expression();
        // Parses an Expression
        int index1 = orEx2.indexOf(and[0]);
        int index2 = orEx2.indexOf(and[1]);

        // An OR part with no AND token becomes a plain comparison. Otherwise the outer expression
        // keeps a null type and holds the parts.
        if (index1 < 0 && index2 < 0) {
          expression = parseExpression(orEx2);
        } else {

          for (String andEx1 : Utils.split(orEx2, and[0])) {
            for (String andEx2 : Utils.split(andEx1, and[1])) {
              andEx2 = andEx2.trim();
              if (andEx2.equals("")) {
                continue;
              }

              // Parses the current Expression
              expression.addAndExpression(parseExpression(andEx2));
            }
          }
        }

        // Adds the Expression to the list
        expressions.add(expression);
      }
    }
  }
  /**
   * Parses a String into an Expression. A String can contain a double
   * preceded by a token
   *
   * @param ex
   *          The String to be parsed
   * @return The created Expression.
   */
  private Expression parseExpression(String ex) {
    Expression expression = new Expression();
    boolean found = false;

    // Tries to parse out a token value set
    for (ComparisonType key : tokens.keySet()) {
      String[] tokenArray = tokens.get(key);

      // Checked only between comparison types, so a later token of the same type can still
      // overwrite a match.
      if (found) {
        break;
      }

      // Iterates through the set of tokens in the current chunk
      for (String token : tokenArray) {
        if (!ex.contains(token)) {
          continue;
        }

        try {
          // Tries to parse out a double value.
          // Removes the token
          String result = removeCharsAt(ex, ex.indexOf(token), token.length())
              .trim();

          // Checks for possible mistakes like "< = 3"
          if (result.contains("=")) {
            result = removeCharsAt(result, result.indexOf("="), 1)
                .trim();
          }

          // Tries to parse a double
          Double compare = Utils.parseDouble(result);

          // If everything was successfull, a comparison type and double
          // value are set
          expression.setComparisonType(key);
          expression.setCompareWith(compare);

          found = true;
        } catch (NumberFormatException e) {
          // Do nothing.
        }
      }
    }

    // If no token has been found assume a simple numerical value.
    if (!found) {
      try {
        Double compare = Utils.parseDouble(ex);
        expression.setComparisonType(ComparisonType.EQUALS);
        expression.setCompareWith(compare);
      } catch (NumberFormatException e) {
       // Do nothing.
      }
    }

    return expression;
  }

  /**
   * Removes a certain amount of chars at a given position
   *
   * @param s
   *          The string to be manipulated
   * @param pos
   *          The position where the removal will begin
   * @param lenght
   *          The number of characters to be removed
   * @return The manipulated String
   */
  private static String removeCharsAt(String s, int pos, int lenght) {
    // For example, s = "<=5", pos 0 and lenght 2 give "5".
    return s.substring(0, pos) + s.substring(pos + lenght);
  }

  private void setStr(String str) {
    this.str = str;
  }

  public List<Expression> getExpressions() {
    return expressions;
  }
}
