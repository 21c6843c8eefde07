/*
 * Tracks one mailing run: a start time, counters of successful and failed sends, and the expected
 * total. getEstimatedEndTime projects a finish time from them by linear extrapolation. The
 * counters are only ever zeroed, by the constructor through their private setters, and after that
 * can only grow through increaseSentMails and increaseErrors.
 */
package jalnotia.workspace.marketing.groupletter.domain;

import java.io.Serializable;
import java.util.Date;

import org.apache.log4j.Logger;

public class MailingListStatistics implements Serializable 
{
    private static final Logger logger = Logger.getLogger(MailingListStatistics.class);
    
    private Date    startTime;
    private int     successCounter,
                    errorCounter,
                    total;

    /**
     * Start time begins null, which keeps getEstimatedEndTime returning null until setStartTime is
     * called.
     */
    protected MailingListStatistics() {
       setStartTime(null);
       setSuccessCounter(0);
       setErrorCounter(0);
       setTotal(0);
    }

    public int getErrorCounter() {
        return errorCounter;
    }

    private void setErrorCounter(int errorCounter) {
        this.errorCounter = errorCounter;
    }

    public int getSuccessCounter() {
        return successCounter;
    }

    private void setSuccessCounter(int successCounter) {
        this.successCounter = successCounter;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void increaseErrors() {
        errorCounter++;
    }
    
    public void increaseSentMails() {
        successCounter++;
    }

    /**
     * Counts failures as well as successes, so this is the number of messages processed, not only
     * those delivered.
     */
    public int getSent() {
        return getErrorCounter() + getSuccessCounter();
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Assumes a steady rate: the time used so far is divided by the fraction processed. Example:
     * total 200, sent 50 and 5 minutes used since the start give a fraction of 0.25, a total time
     * of 20 minutes and an end 20 minutes after the start. Null when no start time is set, nothing
     * is left or nothing has been sent yet.
     */
    public Date getEstimatedEndTime() {
        if(getStartTime() == null) {
           return null;
        }
        
        // Also covers total 0 with nothing sent, so that case never reaches the division.
        if(getTotal() - getSent() == 0) {
            return null;
        }
        
        // No estimate before anything has been sent.
        if(getSent() == 0) {
            return null;
        }
        
        // The cast is needed: integer division of 50 by 200 would give 0.
        double fractionProcessed = getSent() / (double) getTotal();
        long now = System.currentTimeMillis();
        long timeUsed = now - getStartTime().getTime();
        long estTotalTime = (long) (timeUsed / fractionProcessed);
        Date estTime = new Date(getStartTime().getTime() + estTotalTime);
        
        // The guard skips building the long message string when debug logging is off.
        if(logger.isDebugEnabled()) {
           logger.debug("sent/total=" + getSent() + "/" + getTotal() + ", " +
               "percentProcessed=" + fractionProcessed + ", " + 
               "startTime=" + getStartTime().getTime() + "ms, " +
               "now=" + now + "ms, " +
               "timeUsed=" + timeUsed + "ms, " +
               "estTotalTime=" + estTotalTime + "ms, " +
               "estTime=" + estTime.toGMTString());
        }
        
        return  estTime;
    }
       
}
