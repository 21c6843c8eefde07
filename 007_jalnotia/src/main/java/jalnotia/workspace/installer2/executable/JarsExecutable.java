/*
 * Deploys the bundled web application archives into the server's webapps directory during
 * installation. executeMe deletes an old workspace.jar from the library directory and removes
 * admin webapps whose names match none of the current builds. It then writes the admin war, the
 * operator war only when no installed build is newer than this one, and a client war named after
 * the organization answer. After each war is written, any unpacked directory of the same name is
 * deleted. A failed write records an error and returns false at once, while a failed delete only
 * records a warning and execution continues.
 */
package jalnotia.workspace.installer2.executable;

import java.io.File;
import java.io.FilenameFilter;

import jalnotia.workspace.installer2.Executable;
import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.InstallerError;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;
import jalnotia.workspace.installer2.organization.OrganizationStep;

public class JarsExecutable extends Executable {

    // project specific
    private static final String INSTALLING_FILES = "installing_files";
    /**
     * Message keys for InstallerError, each paired there with the path of the file or directory
     * concerned.
     */
    private static final String ERROR_WRITING_JAR_X = "error_writing_jar_x";
    private static final String COULD_NOT_DELETE_DIR = "could_not_delete_dir";
    private static final String COULD_NOT_DELETE_FILE = "could_not_delete_file";
    private static final String INSTALLING_WORKSPACECLASSES = "installing_workspaceclasses";

    /**
     * Resource prefix for the bundled wars; names are appended directly, so the trailing slash is
     * needed.
     */
    private static final String INSTALLER_FILES = "/jalnotia/workspace/installer2/files/deploy/";
    private static final String OLD_WORKSPACE_JAR = "workspace.jar";
    private static final String OLD_CLIENT_DIR = "workspace.client";
    private static final String OLD_ADMIN_DIR = "workspace.admin";
    /**
     * The number in these names is the same as the build constant in isNewestBuild.
     */
    private static final String CLIENT_DIR = "workspace.client_smallbusiness_20090212165945";
    private static final String ADMIN_DIR = "workspace.admin_smallbusiness_20090212165945";
    private static final String ADMIN_WAR = "workspace.admin_smallbusiness_20090212165945.war";
    private static final String CLIENT_WAR = "workspace.client_smallbusiness_20090212165945.war";
    /**
     * Set in executeMe from the organization answer: organization 'shop' gives client_dir
     * 'workspace.client_shop' and client_war 'workspace.client_shop.war'.
     */
    private String client_war;
    private String client_dir;
    private static final String OPERATOR_WAR = "workspace.admin.war";

    // for the Installer
    private Installer installer;


    /**
     * @param installer        Installer used in this execution.
     */
    public JarsExecutable(Installer installer) {
        super(installer);
        this.installer = installer;
    }

    /**
     * Returns the message that is shown on the first step of progress bar.
     *
     * @return string The filename to read on the welcome screen.
     */
    @Override
    public String getWelcomeMessage() {
        return INSTALLING_FILES;
    }


    /**
     * Copies all files to locations specified with answers to Questions
     * specified in constructor.
     *
     * @return false if a war file could not be written, otherwise true.
     * @throws Exception
     */
    @Override
    public boolean executeMe() throws Exception {

        // Index 0 takes the first answer to each named question.
        File webAppDir = new File(this.installer.getAnswer("tomcat_webapps_dir", 0));

        this.installer.notice(INSTALLING_WORKSPACECLASSES);

        File libDir = new File (this.installer.getAnswer("tomcat_lib_dir", 0));

        // remove old workspace.jar
        File workspaceJar = new File(libDir, OLD_WORKSPACE_JAR);
        if (workspaceJar.exists()) {
            if (!workspaceJar.delete()) {
                setError(new InstallerError(COULD_NOT_DELETE_FILE, workspaceJar.getPath(), 
                        InstallerError.WARNING,
                        this.installer));                
            }
        }

        // remove admin webapps whose name contains none of the current builds
        String[] builds = DatabaseExecutable.getCurrentBuilds(installer);
        // Only names starting with 'workspace.admin_' are listed, so the operator webapp
        // 'workspace.admin' and its war are not touched by this loop.
        File[] adminFiles = webAppDir.listFiles(new WorkspaceFilenameFilter());
        for (int i=0; i<adminFiles.length; i++) {
            boolean remove = true;
            for (int j=0; j<builds.length; j++) {
                // A name is kept if it contains any current build as a substring; with the single
                // build 20090212165945, 'workspace.admin_smallbusiness_20090212165945' stays while
                // an admin webapp stamped with any other build is deleted.
                if (adminFiles[i].getName().indexOf(builds[j]) >= 0) remove = false;
            }
            if (remove) deleteDir(adminFiles[i]);
        }
        
        File adminWar = new File(webAppDir, ADMIN_WAR);
        // A failed copy ends the step with false, so the operator and client wars are not written.
        if (!copyResourceToFile(INSTALLER_FILES+ADMIN_WAR, adminWar)) {
            setError(new InstallerError(ERROR_WRITING_JAR_X, adminWar.getPath(), InstallerError.ERROR,
                    this.installer));
            return false;
        }

        File adminDir = new File(webAppDir, ADMIN_DIR);
        if (adminDir.exists()) {
            if (!deleteDir(adminDir)) {
                setError(new InstallerError(COULD_NOT_DELETE_DIR, adminDir.getPath(), InstallerError.WARNING,
                    this.installer));                
            }
        }
        
        // The operator war is only replaced when isNewestBuild holds, so an operator war from a
        // newer installed build is not overwritten.
        if (isNewestBuild()) {
            File operatorWar = new File(webAppDir, OPERATOR_WAR);
            if (!copyResourceToFile(INSTALLER_FILES+OPERATOR_WAR, operatorWar)) {
                setError(new InstallerError(ERROR_WRITING_JAR_X, operatorWar.getPath(), 
                        InstallerError.ERROR,
                        this.installer));
                return false;
            }
            // This literal is the unpacked name of OPERATOR_WAR.
            File operatorDir = new File(webAppDir, "workspace.admin");
            if (operatorDir.exists()) {
                if (!deleteDir(operatorDir)) {
                    setError(new InstallerError(COULD_NOT_DELETE_DIR, operatorDir.getPath(), 
                            InstallerError.WARNING,
                            this.installer));                
                }
            }           
        }
                
        Step organizationStep = this.installer.getSteps()[Installer.ORGANIZATION_STEP];
        Question organizationQuestion = organizationStep.getQuestions()[OrganizationStep.ORGANIZATION_QUESTION];
        // The answer becomes part of the client war and directory names.
        String organization = organizationQuestion.getAnswer();
        this.client_dir = "workspace.client"+"_"+organization;
        this.client_war = this.client_dir+".war";
        File clientWar = new File(webAppDir, this.client_war);
        // The source is always the fixed CLIENT_WAR resource; only the target name varies by
        // organization.
        if (!copyResourceToFile(INSTALLER_FILES+CLIENT_WAR, clientWar)) {
            setError(new InstallerError(ERROR_WRITING_JAR_X, clientWar.getPath(),
                    InstallerError.ERROR,
                    this.installer));
            return false;
        }
        
        File clientDir = new File(webAppDir, this.client_dir);
        if (clientDir.exists()) {
            if (!deleteDir(clientDir)) {
                setError(new InstallerError(COULD_NOT_DELETE_DIR, clientDir.getPath(), 
                            InstallerError.WARNING,
                            this.installer));                
            }
        }
        
        // Reached even when warnings were recorded above.
        return true;
    }
        
    /**
     * True when no build is recorded or the largest one is at most this installer's build; a
     * largest build of 20080101000000 gives true, and 20100101000000 gives false.
     */
    private boolean isNewestBuild() {
        
        long build = 20090212165945l;
        Long newestBuild = getNewestBuild();
        if (newestBuild==null) return true;
        else if (newestBuild<=build) return true;
        else return false;
        
    }
    
    /**
     * Parses each build with Long.valueOf, which throws NumberFormatException on non-numeric text,
     * and keeps the largest; returns null only for an empty build list.
     */
    private Long getNewestBuild() {
        
        String[] builds = DatabaseExecutable.getCurrentBuilds(this.installer);
        
        Long maxBuild = null;
        for (int i=0; i<builds.length; i++) {
            if (Long.valueOf(builds[i])!=null) {
                if (maxBuild==null) {
                    maxBuild = Long.valueOf(builds[i]);
                } else {
                    if (maxBuild.compareTo(Long.valueOf(builds[i]))<0) maxBuild = Long.valueOf(builds[i]);
                }
            }
        }
        return maxBuild;        
    }
    
    /**
     * Accepts names starting with 'workspace.admin_'; the directory argument is not consulted.
     */
    public class WorkspaceFilenameFilter implements FilenameFilter {
        public boolean accept (File dir, String name) {
            if (name.startsWith("workspace.admin_")) return true;
            else return false;
        }
    }
}
