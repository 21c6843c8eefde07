@echo off
rem Sets an organization's shop address: sethost.bat <organization> <host>
rem Runs with commands.jar and lib\ beside this script; WORKSPACE_HOME must be set.
java -cp "%~dp0commands.jar;%~dp0lib\*" jalnotia.workspace.admintools.sethost.SetHost %*
