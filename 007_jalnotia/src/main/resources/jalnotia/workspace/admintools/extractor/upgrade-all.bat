@echo off
rem Upgrades every organization of this edition: upgrade-all.bat [extra.sql ...]
rem Runs with commands.jar and lib\ beside this script; WORKSPACE_HOME must be set.
java -cp "%~dp0commands.jar;%~dp0lib\*" jalnotia.workspace.admintools.upgrade.UpgradeAll %*
