@echo off
rem Creates an organization: create.bat <organization>
rem Runs with commands.jar and lib\ beside this script; WORKSPACE_HOME must be set.
java -cp "%~dp0commands.jar;%~dp0lib\*" jalnotia.workspace.admintools.create.CreateOrganization %*
