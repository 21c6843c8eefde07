/*
 * A servlet health check that reports the workspace status as a line of HTML text. doGet wraps a
 * database query in a Runnable and runs it through a TimedWorkRunner. The query prints running,
 * down, or an exception message, and "Workspace is stuck" is added when the runner reports the
 * work as not done. The response writer is shared by the runnable and doGet, and it is flushed and
 * closed only in doGet's finally block.
 */
package jalnotia.workspace.operator.web;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jalnotia.util.timedwork.TimedWorkRunner;
import jalnotia.util.timedwork.TimedWorkUnit;
import jalnotia.workspace.LoggerConf;
import jalnotia.workspace.admintools.database.DatabaseHandle;
import jalnotia.workspace.admintools.database.DatabaseHandleFactory;
import jalnotia.workspace.admintools.database.JDBCParameters;
import jalnotia.workspace.operator.OperatorDefaults;

public class Test extends HttpServlet {

	/**
	 * Sets up logging when the servlet is initialised.
	 */
	public void init(ServletConfig config) throws ServletException {
		LoggerConf.initLoggerConf();
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		res.setContentType("text/html");
		// Declared final so the anonymous Runnable can write to it.
		final PrintWriter out = res.getWriter();

		try {
			Runnable runnable = new Runnable() {

				public void run() {
					JDBCParameters jp = OperatorDefaults.getJDBCParameters();
					Connection con = null;
					PreparedStatement stmt = null;
					ResultSet rs = null;
					try {
						DatabaseHandle dbh = DatabaseHandleFactory.create(jp);
						con = dbh.getConnection("WorkspaceOperator");
						// Only the first row matters: the workspace counts as running when the
						// first Organizations row has a non-null Login, and as down when the table
						// is empty or that Login is null.
						stmt = con.prepareStatement("select Login from Organizations");
						rs = stmt.executeQuery();
						String login = null;
						if (rs.next())
							login = rs.getString("Login");
						if (login != null)
							out.println("Workspace is running");
						else
							out.println("Workspace is down");
					} catch (SQLException sqle) {
						out.println("Workspace is down");
					} catch (Exception e) {
						out.println(e.getMessage());
					} finally {
						// Resources are closed in reverse order of opening, each in its own try,
						// so a failure closing one still lets the others close.
						try {
							if (rs != null)
								rs.close();
						} catch (SQLException sqle) {
							out.println(sqle.getMessage());
						}
						try {
							if (stmt != null)
								stmt.close();
						} catch (SQLException sqle) {
							out.println(sqle.getMessage());
						}
						try {
							if (con != null)
								con.close();
						} catch (SQLException sqle) {
							out.println(sqle.getMessage());
						}
					}
				}
			};
			// The database check must finish within the time limit, otherwise the environment is reported stuck
			TimedWorkUnit twu = new TimedWorkUnit("dbcheck-operator", runnable, 10000, String.class,
					"Tries to get some stuff some the database.",
					"Timed for noticing when the environment has become too slow.");
			TimedWorkRunner twr = new TimedWorkRunner(twu);
			twr.startWork();
			// Checked right after startWork returns; if the work has not finished by then, stuck
			// is printed.
			if (!twr.isWorkDone()) {
				out.println("Workspace is stuck");
			}
		} catch (Exception e) {
			// Failures in setting up or running the timed work print their message to the same
			// response.
			out.println(e.getMessage());
		} finally {
			out.flush();
			out.close();
		}

	}
}
