# Local settings of the stand-in Tomcat (as in Tomcat, sourced by the control scripts); set these
# to the java binary, the project's class path and the service's context file name.
JAVA=java
CLASSPATH=
SERVICE_CONTEXT=
