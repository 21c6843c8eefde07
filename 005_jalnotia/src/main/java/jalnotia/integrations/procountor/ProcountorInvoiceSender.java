/*
 * Writes invoice text as ISO-8859-1 files into a local "created" directory, and a daemon worker
 * thread uploads those files to an FTP server, copies them into an optional "processed" directory
 * and deletes the originals. One shared instance comes from getInstance. Its constructor loads the
 * properties resource, checks that the created directory is writable, tries an FTP login, and
 * starts the worker only if the directory check passed. The worker alternates one upload round
 * (processInvoices) with a timed wait until requestStop sets its flag and wakes it. The
 * configuration strings are set only in the constructor and are then read by the worker thread.
 */
package jalnotia.integrations.procountor;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPTransferType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Helper class to be used when sending invoices to Procountor, this will
 * check if procountor is available when the instance is constructed.
 *
 * The configuration is read from procountor_client.properties on the
 * classpath. Invoices are written to a local directory and a background
 * thread sends them to the Procountor FTP server.
 */
class ProcountorInvoiceSender
{
    private static Logger logger =
        Logger.getLogger(ProcountorInvoiceSender.class);


    /**
     * Cached by getInstance; it stays null when the constructor throws, so the next getInstance
     * call tries construction again.
     */
    private static ProcountorInvoiceSender invoiceSender;

    /**
     * Null when the directory check failed, and again after finalize has stopped the thread.
     */
    private WorkerThread senderThread;
    /**
     * Milliseconds between upload rounds; 60000 when the property is missing or not an integer.
     */
    private int waitTime;
    private String createdLocation;
    private String procountorServer;
    private String procountorUser;
    private String procountorPassword;
    private String procountorDirectory;
    private String processedLocation;

    /**
     * Set true once the created directory exists and is writable; an FTP failure does not clear
     * it.
     */
    private boolean available;


    /**
     * This is thread that polls for new invoices and sends them forward.
     */
    private class WorkerThread extends Thread
    {
        /**
         * Touched only inside this thread's synchronized methods, so run sees the value that
         * requestStop writes.
         */
        boolean stopRequested = false;

        public WorkerThread()
        {
            // A daemon thread does not keep the JVM running once all other threads have ended.
            setDaemon(true);
        }


        /**
         * run holds this monitor except while inside wait, so a caller here blocks until any
         * running upload round has finished.
         */
        public synchronized void requestStop()
        {
            stopRequested = true;
            notify();
        }


        /**
         * Upload rounds repeat until a stop is requested; a stop is only noticed between rounds,
         * never in the middle of one.
         */
        public synchronized void run()
        {
            while ( ! stopRequested)
            {
                processInvoices();

                long nowTime = System.currentTimeMillis();
                // The wake-up time is fixed as an absolute time so that an early wake-up only
                // waits for the rest. Example: waitTime 60000, woken after 20000, so it waits
                // another 40000.
                long wakeupTime = nowTime + waitTime;
                long sleepTime = waitTime;

                // The sleepTime > 0 test also keeps wait(0) from running, which would wait with no
                // limit. With waitTime at 0 or below, rounds run back to back.
                while ( ! stopRequested && sleepTime > 0)
                {
                    try
                    {
                        // wait releases the monitor, and that is the only point where requestStop
                        // can get in.
                        wait(sleepTime);
                    }
                    catch (InterruptedException ex) { }

                    nowTime = System.currentTimeMillis();
                    sleepTime = wakeupTime - nowTime;
                }
            }
        }
    }


    /**
     * Constructor to initialize the system, will read configuration and
     * check if there's something to be done
     */
    private ProcountorInvoiceSender() throws Exception
    {
        Properties props = new Properties();
        // If the resource is missing this stream is null, and Properties.load then throws
        // NullPointerException out of the constructor.
        InputStream propsStream = getClass().getResourceAsStream(
                       "/jalnotia/conf/procountor_client.properties");
        try
        {
            props.load(propsStream);
        }
        finally
        {
            if (propsStream != null) propsStream.close();
        }

        try
        {
            // parseInt(null) throws as well, so a missing key also falls back to the default.
            waitTime = Integer.parseInt(
                props.getProperty("sleep_time_between_invoice_sending")
                );
        }
        catch (Exception ex)
        {
            waitTime = 60 * 1000; // one minute
        }

        createdLocation = props.getProperty("created_invoices_directory");
        processedLocation =
            props.getProperty("processed_invoices_directory");
        procountorServer =
            props.getProperty("procountor_server");
        procountorUser =
            props.getProperty("procountor_user");
        procountorPassword =
            props.getProperty("procountor_password");
        procountorDirectory =
            props.getProperty("procountor_directory");


        available = false;
        // Throws when the created directory is unwritable, so no instance is made; a missing
        // created_invoices_directory fails here too, because new File(null) throws.
        checkAvailability();

        // The processed directory is optional; without the property nothing is created here and
        // processInvoices skips the copy.
        File processedDir = getFile(processedLocation);
        if (processedDir != null)
        {
            processedDir.mkdirs();
        }

        if (isAvailable())
        {
            senderThread = new WorkerThread();
            senderThread.start();
        }
    }


    private boolean isAvailable()
    {
        return available;
    }


    /**
     * Check if this sender is available (can be used to send invoices)
     *
     * Available means that the directory for new invoices exists and can be
     * written to. A connection to the Procountor FTP server is also tried,
     * but a failure there is only logged.
     */
    private void checkAvailability() throws Exception
    {
        // Reset first so that a repeated call, as main makes, starts from false and stays false if
        // the directory check throws.
        available = false;


        // check the local directory checks

        File createdDir = new File(createdLocation);

        if ( ! createdDir.exists())
        {
            // The mkdirs result is ignored; the canWrite test below catches a directory that could
            // not be made.
            createdDir.mkdirs();
        }

        if ( ! createdDir.canWrite())
        {
            throw new RuntimeException(
                "can't write new invoices to directory " + createdLocation
                );
        }

        // Set before the FTP attempt, because FTP problems only cause logging and each round
        // reconnects anyway.
        available = true;


        // and the procountor connectivity check (if we have come this far)

        FTPClient ftpClient = null;

        try {
            // Connects on port 21 with a 20000 ms timeout, the same settings processInvoices uses.
            ftpClient = new FTPClient(this.procountorServer, 21);
            ftpClient.setTimeout(20000);
            ftpClient.login(this.procountorUser, this.procountorPassword);
            ftpClient.setConnectMode(FTPConnectMode.PASV);
            ftpClient.setType(FTPTransferType.ASCII);
        }
        catch (Exception ex)
        {
            logger.error("Can't send invoices to procountor", ex);
        }
        finally
        {
            try
            {
                if (ftpClient!=null)
                {
                    // quit runs in finally so that the connection closes after a successful login
                    // as well as after a failure.
                    ftpClient.quit();
                }
            }
            catch (Exception ex)
            {
                // probably already disconnected
            }
        }
    }


    private File getFile(String location)
    {
        // A null location maps to null, which callers treat as "directory not configured".
        if (location == null) return null;

        try
        {
            return new File(location);
        }
        catch (Exception ex)
        {
            logger.error("Couldn't resolve the location '" + location + "'", ex);
            return null;
        }
    }


    /**
     * Writes given string to a file with given name to selected location
     *
     * This method checks if there's an overlapping file already, if so,
     * the error is logged and nothing is written.
     */
    public void createInvoiceFile(String filename, String content)
        throws Exception
    {
        // The file goes straight into the directory the worker polls; the worker's one-minute age
        // filter keeps a file that is still being written from being sent.
        File createdDir = getFile(createdLocation);
        File invoice = new File(createdDir, filename);

        // An existing name is only logged, and the caller gets no exception, so the new content is
        // dropped quietly.
        if ((invoice).exists())
        {
            logger.error(
                "Overlapping invoice file (" + invoice.toString() + "), " +
                "invoice already exists"
                );
        }
        else
        {
            OutputStream outStream = new FileOutputStream(invoice);
            try
            {
            OutputStreamWriter outWriter =
                new OutputStreamWriter(outStream, "ISO-8859-1");
            BufferedWriter writer = new BufferedWriter(outWriter);

            writer.write(content, 0, content.length());
            writer.flush();

            // Closing the writer closes outStream too; the finally block still closes the stream
            // when write or flush throws.
            writer.close();
            }
            finally
            {
                outStream.close();
            }
        }
    }


    /**
     * One round: log in, change to the remote directory, then for each aged file upload, copy and
     * delete. A failure on one file is logged and the loop goes on; a connection or listing
     * failure ends the round, and the files remain for the next round.
     */
    private void processInvoices()
    {
        FTPClient ftpClient = null;
        try {
            File createdDir = getFile(createdLocation);
            File processedDir = getFile(processedLocation);

            ftpClient = new FTPClient(this.procountorServer, 21);
            ftpClient.setTimeout(20000);
            ftpClient.login(this.procountorUser, this.procountorPassword);
            ftpClient.setConnectMode(FTPConnectMode.PASV);
            ftpClient.setType(FTPTransferType.ASCII);
            // Uploads go into procountor_directory on the server, and a failed chdir ends the
            // round before any file is sent.
            ftpClient.chdir(this.procountorDirectory);

            // only handle those invoices that havent been changed in last minute
            FileFilter ff = new FileFilter()
                {
                    private long delay = 60 * 1000;

                    public boolean accept(File pathname)
                    {
                        // A file passes only once it is more than 60000 ms old. Example:
                        // lastModified 1000 passes at 61001 but not at 61000.
                        if (
                            (pathname.lastModified() + delay) <
                             System.currentTimeMillis())
                        {
                            return true;
                        }

                        return false;
                    }
                };

            // listFiles returns null when the directory cannot be read; the .length below then
            // throws, and the outer catch logs it.
            File[] createdInvoices = createdDir.listFiles(ff);

            for (int i=0; i<createdInvoices.length; i++)
            {
                File createdInvoice = createdInvoices[i];

                try
                {
                    // Send contents of the file to Procountor, encoded in ISO-8859-1
                    String fileContent = readFile(createdInvoice);
                    // Decoding and re-encoding with ISO-8859-1 gives back the same bytes. The
                    // false argument means the remote file is not appended to.
                    ftpClient.put(
                        fileContent.getBytes("iso-8859-1"),
                        createdInvoice.getName(),
                        false);

                    if (processedDir != null)
                    {
                        File processedInvoice =
                            new File(processedDir, createdInvoice.getName());
                        // The copy comes before the delete; if the copy throws, the original stays
                        // and is uploaded again in the next round.
                        copyFile(createdInvoice, processedInvoice);
                    }

                    createdInvoice.delete();
                }
                catch (Exception ex)
                {
                    logger.error("Couldn't process this invoice to procountor", ex);
                }
            }
        }
        catch (Exception ex)
        {
            // logged, unsent invoices are tried again on the next round
            logger.error("Couldn't send invoices to procountor in this round", ex);
        }
        finally
        {
            try
            {
                if (ftpClient!=null)
                {
                    ftpClient.quit();
                }
            }
            catch (Exception ex)
            {
                // probably already disconnected
            }
        }
    }


    /**
     * Reads the whole file as ISO-8859-1 in 1024-char chunks; an empty file yields "".
     */
    public static String readFile(File source) throws IOException
    {
        BufferedReader in = null;
        StringBuffer buffer = new StringBuffer();

        try
        {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(source), "ISO-8859-1"));

            char[] chars = new char[1024];
            int count = in.read(chars);
            while (count != -1)
            {
                buffer.append(chars, 0, count);
                count = in.read(chars);
            }
        }
        finally
        {
            if (in != null) in.close();
        }

        return buffer.toString();
    }


    public static void copyFile(File source, File destination)
        throws IOException
    {
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try
        {
            fis = new FileInputStream( source );
            fos = new FileOutputStream( destination );

            long fileLength = source.length();

            byte[] bytes = new byte[1024];
            int length = 0;
            long totalLength = 0;

            // The loop ends on the read that returns -1; that value is not written because of the
            // length>0 test.
            while (length > -1)
            {
                length = fis.read(bytes);

                if (length>0)
                {
                    fos.write(bytes, 0, length);
                    totalLength += length;
                }
            }

            // Example: a 2500-byte file is read as 1024+1024+452 = 2500. A different total means
            // the source changed during the copy, and the exception keeps processInvoices from
            // deleting it.
            if (fileLength != totalLength)
            {
                throw new IOException("File copy size missmatch");
            }

            fos.flush();
        }
        finally
        {
            if (fos != null) fos.close();
            if (fis != null) fis.close();
        }
    }


    protected void finalize() throws Throwable
    {
        // After the field is set to null, a second call does nothing; main calls this directly to
        // stop the worker.
        if (senderThread != null)
        {
            senderThread.requestStop();
            senderThread = null;
        }

        super.finalize();
    }


    /**
     * One should always use the factory method in applications
     */
    public static synchronized ProcountorInvoiceSender getInstance() throws Exception
    {
        // Synchronized so that callers arriving at the same time share one construction, and with
        // it one worker thread.
        if (invoiceSender == null)
        {
            invoiceSender = new ProcountorInvoiceSender();
        }

        return invoiceSender;
    }


    /**
     * Simple method to start the sending thread, let it run for three
     * minutes and stop it
     */
    public static void main(String[] args) throws Throwable
    {
        logger.debug("Starting the sender.");

        ProcountorInvoiceSender sender = ProcountorInvoiceSender.getInstance();

        logger.debug("Started, checking availability.");

        // Runs the check a second time; it does not start a worker, which only the constructor
        // does.
        sender.checkAvailability();

        logger.debug("Checked availability, availability=" + sender.isAvailable());
        if (sender.isAvailable())
        {
            logger.debug("Sleeping for 3 minutes, the stopping it.");

            // 1000 * 60 * 3 = 180000 ms, giving the worker a few rounds at the default interval.
            Thread.sleep(1000 * 60 * 3);
        }

        logger.debug("Stopping sender.");

        // requestStop inside may block until a running upload round ends; the worker then exits
        // after that round.
        sender.finalize();
    }
}
