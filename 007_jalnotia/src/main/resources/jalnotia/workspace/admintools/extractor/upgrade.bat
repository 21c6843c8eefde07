@echo off
rem Upgrades an organization's database: upgrade.bat <organization>
rem Runs with commands.jar and lib\ beside this script; WORKSPACE_HOME must be set.
java -cp "%~dp0commands.jar;%~dp0lib\*" jalnotia.workspace.admintools.upgrade.DatabaseUpgrader %*
