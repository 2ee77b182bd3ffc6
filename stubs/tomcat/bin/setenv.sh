# Local settings of the stand-in Tomcat (as in Tomcat, sourced by the control scripts): the java
# binary, its options (e.g. -Dpos.data=<dir> for the settings file), the project's class path and
# the file name of the service's context file in conf/Catalina/localhost.
JAVA=java
JAVA_OPTS=
CLASSPATH=
SERVICE_CONTEXT=
