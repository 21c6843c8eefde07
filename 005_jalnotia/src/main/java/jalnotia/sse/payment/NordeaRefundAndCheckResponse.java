/*
 * Holds the Solo fields of a refund or payment-check response read from a servlet request, and
 * verifies their MD5 MAC. The request constructor copies each SOLOPMT_ parameter into a field, and
 * the setters let the same fields be filled by other means. isMacOk or isRefundMacOk then rebuilds
 * the signed string from those fields with a shared hash key. The two checks differ only in the
 * list they sign, which fixes both the fields used and their order.
 */
package jalnotia.sse.payment;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import jalnotia.util.MD5;

public class NordeaRefundAndCheckResponse implements Serializable
{

  private String solopmtVersion;
  private String solopmtTimestamp;
  private String solopmtRespcode;
  private String solopmtStamp;
  private String solopmtRcvAccount;
  private String solopmtRcvId;
  private String solopmtRef;
  private String solopmtDate;
  private String solopmtAmount;
  private String solopmtCur;
  private String solopmtPaid;
  private String solopmtStatus;
  private String solopmtKeyvers;
  private String solopmtAlg;
  private String solopmtMac;
  /**
   * Not read from the request; it is only set and read through its accessor pair and plays no part
   * in either MAC.
   */
  private String responseTime;

  public NordeaRefundAndCheckResponse()
  {
  }

  /**
   * Order matters because the values are joined in this order before hashing; the receiver ID
   * comes before the response code, unlike the field declarations, and the MAC itself is left out
   * because it is what gets compared.
   */
  public String[] getMacParameters()
  {
    return new String[] { solopmtVersion, solopmtTimestamp, solopmtRcvId, solopmtRespcode, solopmtStamp,
        solopmtRcvAccount, solopmtRef, solopmtDate, solopmtAmount, solopmtCur, solopmtPaid, solopmtStatus,
        solopmtKeyvers, solopmtAlg };
  }
  
  /**
   * Same sequence as getMacParameters except that solopmtRef is omitted, so a reference present in
   * the response does not affect the refund MAC.
   */
  public String[] getRefundMacParameters()
  {
    return new String[] { solopmtVersion, solopmtTimestamp, solopmtRcvId, solopmtRespcode, solopmtStamp,
        solopmtRcvAccount, solopmtDate, solopmtAmount,
        solopmtCur, solopmtPaid,  solopmtStatus,
        solopmtKeyvers, solopmtAlg };
  }

  /**
   * Any parameter missing from the request leaves its field null, which the MAC checks then skip
   * rather than treat as empty.
   */
  public NordeaRefundAndCheckResponse(HttpServletRequest req)
  {
    this.solopmtVersion = req.getParameter("SOLOPMT_VERSION");
    this.solopmtTimestamp = req.getParameter("SOLOPMT_TIMESTMP");
    this.solopmtRcvId = req.getParameter("SOLOPMT_RCV_ID");
    this.solopmtRespcode = req.getParameter("SOLOPMT_RESPCODE");
    this.solopmtStamp = req.getParameter("SOLOPMT_STAMP");
    this.solopmtRcvAccount = req.getParameter("SOLOPMT_RCV_ACCOUNT");
    this.solopmtRef = req.getParameter("SOLOPMT_REF");
    this.solopmtDate = req.getParameter("SOLOPMT_DATE");
    this.solopmtAmount = req.getParameter("SOLOPMT_AMOUNT");
    this.solopmtCur = req.getParameter("SOLOPMT_CUR");
    this.solopmtPaid = req.getParameter("SOLOPMT_PAID");
    this.solopmtStatus = req.getParameter("SOLOPMT_STATUS");
    this.solopmtKeyvers = req.getParameter("SOLOPMT_KEYVERS");
    this.solopmtAlg = req.getParameter("SOLOPMT_ALG");
    this.solopmtMac = req.getParameter("SOLOPMT_MAC");
  }

  public String getResponseTime()
  {
    return responseTime;
  }

  public void setResponseTime(String responseTime)
  {
    this.responseTime = responseTime;
  }

  public String getSolopmtAlg()
  {
    return solopmtAlg;
  }

  public void setSolopmtAlg(String solopmtAlg)
  {
    this.solopmtAlg = solopmtAlg;
  }

  public String getSolopmtAmount()
  {
    return solopmtAmount;
  }

  public void setSolopmtAmount(String solopmtAmount)
  {
    this.solopmtAmount = solopmtAmount;
  }

  public String getSolopmtCur()
  {
    return solopmtCur;
  }

  public void setSolopmtCur(String solopmtCur)
  {
    this.solopmtCur = solopmtCur;
  }

  public String getSolopmtDate()
  {
    return solopmtDate;
  }

  public void setSolopmtDate(String solopmtDate)
  {
    this.solopmtDate = solopmtDate;
  }

  public String getSolopmtKeyvers()
  {
    return solopmtKeyvers;
  }

  public void setSolopmtKeyvers(String solopmtKeyvers)
  {
    this.solopmtKeyvers = solopmtKeyvers;
  }

  public String getSolopmtMac()
  {
    return solopmtMac;
  }

  public void setSolopmtMac(String solopmtMac)
  {
    this.solopmtMac = solopmtMac;
  }

  public String getSolopmtPaid()
  {
    return solopmtPaid;
  }

  public void setSolopmtPaid(String solopmtPaid)
  {
    this.solopmtPaid = solopmtPaid;
  }

  public String getSolopmtRcvAccount()
  {
    return solopmtRcvAccount;
  }

  public void setSolopmtRcvAccount(String solopmtRcvAccount)
  {
    this.solopmtRcvAccount = solopmtRcvAccount;
  }

  public String getSolopmtRef()
  {
    return solopmtRef;
  }

  public void setSolopmtRef(String solopmtRef)
  {
    this.solopmtRef = solopmtRef;
  }

  public String getSolopmtRespcode()
  {
    return solopmtRespcode;
  }

  public void setSolopmtRespcode(String solopmtRespcode)
  {
    this.solopmtRespcode = solopmtRespcode;
  }

  public String getSolopmtStamp()
  {
    return solopmtStamp;
  }

  public void setSolopmtStamp(String solopmtStamp)
  {
    this.solopmtStamp = solopmtStamp;
  }

  public String getSolopmtStatus()
  {
    return solopmtStatus;
  }

  public void setSolopmtStatus(String solopmtStatus)
  {
    this.solopmtStatus = solopmtStatus;
  }

  public String getSolopmtTimestamp()
  {
    return solopmtTimestamp;
  }

  public void setSolopmtTimestamp(String solopmtTimestamp)
  {
    this.solopmtTimestamp = solopmtTimestamp;
  }

  public String getSolopmtVersion()
  {
    return solopmtVersion;
  }

  public void setSolopmtVersion(String solopmtVersion)
  {
    this.solopmtVersion = solopmtVersion;
  }

  public String getSolopmtRcvId()
  {
    return solopmtRcvId;
  }

  public void setSolopmtRcvId(String solopmtRcvId)
  {
    this.solopmtRcvId = solopmtRcvId;
  }
  
  public boolean isRefundMacOk(String hashKey)
  {
    // Without a received MAC there is nothing to compare, so the response fails the check instead
    // of throwing on the comparison below.
    if (solopmtMac == null)
    {
      return false;
    }

    StringBuffer buffer = new StringBuffer();

    String[] macParameters = getRefundMacParameters();
    for (int i = 0; i < macParameters.length; i++)
    {
      // Null values are skipped entirely, not written as empty, so an absent field adds no extra
      // "&" to the signed string.
      if (macParameters[i] != null)
      {
        buffer.append(macParameters[i]).append('&');
      }
    }
    // The key closes the string with its own trailing "&": with only version 0003 and alg 01
    // present and key K, the hashed text is 0003&01&K&.
    buffer.append(hashKey).append('&');  
    String calculatedMac = MD5.getAsString(buffer.toString());
    
    // Both sides are upper-cased so a MAC in either letter case matches.
    return calculatedMac.toUpperCase().equals(solopmtMac.toUpperCase());
  }

  /**
   * Same procedure as isRefundMacOk but over getMacParameters, so solopmtRef is part of the signed
   * string.
   */
  public boolean isMacOk(String hashKey)
  {
    if (solopmtMac == null)
    {
      return false;
    }

    StringBuffer buffer = new StringBuffer();

    String[] macParameters = getMacParameters();
    for (int i = 0; i < macParameters.length; i++)
    {
      if (macParameters[i] != null)
      {
        buffer.append(macParameters[i]).append('&');
      }
    }
    buffer.append(hashKey).append('&');
    
    String calculatedMac = MD5.getAsString(buffer.toString());
    
    return calculatedMac.toUpperCase().equals(solopmtMac.toUpperCase());
  }
}
