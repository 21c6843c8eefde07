package jalnotia.sse.util;

import org.ixtaro.party.EmailAddress;

import jalnotia.util.EMail;

public class EMailAddress {

  /**
   * Verifies correct display name & email address format
   * @param emailAddress
   * @return accept flag
   */
  public static boolean validate(String emailAddress){
    // check e-mail address text for correctness
    if (!EmailAddress.isValidText(EMail.cutNameFromAddress(emailAddress)) || !EMail.isCorrectEmailAddressSyntax(emailAddress)) {
      return false;
    } else {
      return true;
    }
  }

}
