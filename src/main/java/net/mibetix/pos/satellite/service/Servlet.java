/*
 * Runs a point-of-sale servlet that is also a websocket endpoint: it answers HTTP commands and
 * pushes JSON notifications to clients through the inherited wsManager. init sets up a started
 * rating engine, a task scheduler, an optional PayThread and the BonLock sales-invoice lock
 * handler; destroy shuts them down in turn. The scheduler's PosNotificationTask turns task
 * progress into websocket messages, and PayThread pulls payment results from a pay service and
 * applies them as transactions. Scheduled tasks copy station and TSE device data into the
 * database, build XML backups and TSE tar archives, and upload them to the eSafe API, each upload
 * first fetching a fresh JWT from the xauth login. TSE and trust devices are reached over plain
 * HTTP, and HttpObjJsonServletResponder exposes all of this to request handling through provider
 * interfaces.
 */
package net.mibetix.pos.satellite.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import de.taldatec.db.task.BackupByDerbyFreezeTask;
import de.mibetix.bookclient.BookClient;
import de.mibetix.catalog.Catalog;
import de.mibetix.catalog.JdbcCatalog;
import de.mibetix.db.RestoreByXMLStructure;
import de.mibetix.esafe.beans.TPosBackupUpload;
import de.mibetix.pay.beans.PayTransaction;
import de.mibetix.pos.beans.EmployeeContract;
import de.mibetix.pos.beans.PosEsafe;
import de.mibetix.pos.beans.PosTse;
import de.mibetix.pos.cache.PosCache;
import de.mibetix.pos.db.replication.RepStoreVRSalesInv;
import de.mibetix.pos.db.transactions.CRSBookSettings;
import de.mibetix.pos.db.transactions.TCancelSalesInv;
import de.mibetix.pos.db.transactions.TCheckPermissions;
import de.mibetix.pos.db.transactions.TSalesPaymentProcess;
import de.mibetix.pos.db.transactions.TUpdateEcashTransaction;
import de.mibetix.pos.interfaces.ICRSSessionProvider;
import de.mibetix.pos.rating.IRatingEngineProvider;
import de.mibetix.pos.rating.IServletProvider;
import de.mibetix.pos.rating.PosRatingEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.websocket.CloseReason;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import net.taldatec.client.HttpObjClient;
import net.taldatec.client.IObjEventListener;
import net.taldatec.client.ObjEvent;
import net.taldatec.rest.client.GsonUTCDateAdapter;
import net.taldatec.rest.client.JsonDate;
import net.taldatec.rest.client.RestClient;
import net.taldatec.service.HttpJsonObjCacheServlet;
import net.taldatec.service.HttpObjCacheServlet;
import net.taldatec.service.LoginInfo;
import net.taldatec.task.AbstractTask;
import net.taldatec.task.AbstractTaskScheduler;
import net.taldatec.task.INotificationTask;
import net.taldatec.task.ITask;
import net.taldatec.task.ITaskProvider;
import net.taldatec.task.NotificationTyp;
import net.taldatec.task.TaskInfo;
import net.taldatec.transaction.Cache;
import net.taldatec.transaction.ICrsProvider;
import net.taldatec.transaction.IGuardProvider;
import net.taldatec.transaction.ITrustProvider;
import net.taldatec.transaction.TDelete;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.taldatec.transaction.Transaction;
import net.taldatec.transaction.TseResponse;
import net.taldatec.transaction.XMLData;
import net.taldatec.util.Utils;
import net.rl.obj.json.beans.EsafeBackupList;
import net.rl.obj.json.beans.EsafeEntry;
import net.rl.obj.json.beans.TseStatus;
import net.rl.obj.json.transaction.IBackupScheduler;
import net.rl.obj.json.transaction.IMessageHandler;
import net.rl.obj.json.transaction.IResponder;
import net.rl.obj.json.transaction.ISalesInvLockHandler;
import net.rl.obj.json.transaction.ISalesInvLockProvider;
import net.rl.obj.json.transaction.ITseStatusProvider;
import net.ixvavel.common.beans.ICheckRights;
import net.ixvavel.common.beans.PageConfig;
import net.mibetix.pos.satellite.service.client.IWebSocketClientListener;
import net.mibetix.pos.satellite.service.client.WebSocketClient;
import net.mibetix.tools.StationPath;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

@ServerEndpoint("/satellitews")
public class Servlet extends HttpJsonObjCacheServlet implements IServletProvider, ITrustProvider, ITaskProvider, ICrsProvider, IMessageHandler {
    
    /**
     * Fixed XML declaration naming UTF-8 as the document encoding.
     */
    public static final String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    

    private static final long serialVersionUID = 1L;

    /**
     * Created and started in init from the tenant, pos, company, department and business-unit
     * properties, with the numbers defaulting to 0. Shut down and cleared in destroy; responders
     * reach it through getRatingEngine.
     */
    private PosRatingEngine ratingEngine;    
    /**
     * Null before init and again after destroy. In that state addTask throws and getTaskStatusList
     * returns null. PosNotificationTask also reads this field directly on every update.
     */
    private PosTaskScheduler posTaskScheduler = null;
    
    // Bookings (CRS)
    private String crsSessionId = null;
    private String crsJwt = null;
    
    // PAY
    private PayThread payThread;      
    
    // BACK             
    private String bookPosJwt = null;    // Bookings BACK  (JWT)
    /**
     * Built in init from book-pos-url, which is an empty string when unset. getBookPosJwt uses it
     * to log in and to validate the cached bookPosJwt, the token field that both getBookPosJwt
     * overloads share.
     */
    private BookClient bookClient;       // Bookings BACK
    /**
     * Assigned in init with a UTC Date adapter and pretty printing. getTseData parses the device
     * status with it, so a StoreTseToDB task can only succeed once it is set, and init queues that
     * task after building it.
     */
    private Gson gson;                   // Time Serialisierung mit Z                   
    
    
    /**
     * Serial number of the last TSE status written by StoreTseToDB. It starts null, so the first
     * checkTrustDeviceGER call sees a mismatch and queues a StoreTseToDB. Later calls queue one
     * only when the device reports a different serial.
     */
    private String tseSerialNumber=null;
    /**
     * Parses the stamp part of TSE tar names in parseFileIdFromFilename. downloadTseTarFile names
     * its files with the same pattern, so a name it writes (tse_, the stamp, .tar) parses back to
     * the moment of download to the millisecond.
     */
    private SimpleDateFormat sdf_tseFileTimeId = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
    
    // BonLock
    private BonLock bonLock = null;  

    /**
     * createTasks adds nothing, so the scheduler only runs tasks handed to it through addTask:
     * from init, from the responder or from checkTrustDeviceGER.
     */
    private class PosTaskScheduler extends AbstractTaskScheduler { 
        @Override
        public void createTasks() {
         }

    
       private long startLogFileDeletionTs = System.currentTimeMillis(); 
       private long lastTaskStatusCheck = System.currentTimeMillis();
    
    }

    /**
     * Delegates to the scheduler. It throws a plain Exception when there is none, which is the
     * case before init creates it and after destroy.
     */
    public void addTask(ITask task) throws Exception {
        if (this.posTaskScheduler != null) {
            this.posTaskScheduler.addTask(task);
        }
        else {
            throw new Exception("no task scheduler");
        }
        
    }

    /**
     * Returns null, not an empty vector, when no scheduler exists.
     */
    public Vector<TaskInfo> getTaskStatusList() throws Exception {
        Vector<TaskInfo> list = null;
        if (this.posTaskScheduler != null) {
            list = this.posTaskScheduler.getTaskInfos();
        }
        
        return list;
    }
    
    /**
     * Builds the logs directory under the container's catalina.base system property. When that
     * property is unset, the concatenation gives a path that starts with the text null.
     */
    public String getTomcatLogDirectory() {
        return System.getProperty("catalina.base") + File.separator + "logs";
    }

    /**
     * Task that writes this station's eSafe owner, site and station codes for the configured
     * tenant and pos into the PosEsafe table. It inserts the row when none exists and updates it
     * otherwise; init queues it once.
     */
    private class StoreEsafeConfigToDB extends AbstractTask {

        public StoreEsafeConfigToDB(String taskNm) {
            super(taskNm);
        }

        
        /**
         * Opens a connection from the datasource named by datasource-name; storeToDB closes it in
         * its finally block.
         */
        protected Connection getConnection() throws Exception {
            return Servlet.this.getConnection(Servlet.this.getProperty("datasource-name"));            
        }

        /**
         * Defaults to tenant 1 when tenant-no is unset, whereas init's rating engine defaults to
         * 0.
         */
        protected Integer getTenantNo() {
            return Servlet.this.getIntProperty("tenant-no", 1);
        }
        
        protected String getPosCd() {
            return Servlet.this.getProperty("pos-cd");
        }
        
        /**
         * Fills one row from getStationPath; any code missing from the properties is copied as
         * null.
         */
        protected PosEsafe getPosEsafeEntry() {
            StationPath sp = Servlet.this.getStationPath();
            PosEsafe pe = null;
            
            if (sp != null) {
                pe = new PosEsafe();
                pe.setTenantNo(this.getTenantNo());
                pe.setPosCd(this.getPosCd());
                pe.setEsafeOwnerCd(sp.getOwnerCd());
                pe.setEsafeSiteCd(sp.getSiteCd());
                pe.setEsafeStationCd(sp.getStationCd());
            }
            
            return pe;
        }
        
        protected void closeConnection(Connection c) {
            Servlet.this.closeConnection(c);
        }

        protected Cache getCache() throws Exception {
            return Servlet.this.getCache();
        }
        
        /**
         * Upsert in which the row built from the properties doubles as the lookup key. Any
         * exception from the read counts as no stored row, so a failing read leads to an insert.
         * Every other failure, including getting the connection, is printed, and the connection is
         * still closed.
         */
        private void storeToDB() {
            Connection c = null;
            
            try {
                c = this.getConnection();
                PosEsafe pe = this.getPosEsafeEntry();
                PosEsafe oldPosEsafe = null;
            
                Cache cache = this.getCache();
            
                if (pe != null) {
                    try {
                        // Reads through the cache table registered under the PosEsafe class name,
                        // using pe as the key and a fresh PosEsafe as the target.
                        oldPosEsafe = (PosEsafe) cache.getCacheTable(PosEsafe.class.getName()).read(c, pe, new PosEsafe());
                    }
                    catch (Exception ex) {
                        // Eintrag ist nicht vorhanden
                    }

                    if (oldPosEsafe == null) {
                        cache.getCacheTable(PosEsafe.class.getName()).insert(c, pe, false);
                    }
                    else {
                        // The update receives both the new row and the previously stored one.
                        cache.getCacheTable(PosEsafe.class.getName()).update(c, pe, oldPosEsafe);
                    }                            
                }                                    
            }
            catch (Exception sqlex) {
                sqlex.printStackTrace();
            }
            finally {
                this.closeConnection(c);
            }
        }
        
        @Override
        public int getKind() {
            return 121;
        }

        @Override
        public void execute() throws Exception {
            this.storeToDB();                
        }

        @Override
        public String getTaskIdentifier() {
            return "StoreEsafeConfigToDB";
        }

        /**
         * Stop requests are ignored and isStop reports false, so a started run always goes to its
         * end. setNotificationTask discards what it is given, so this task sends no updates of its
         * own.
         */
        @Override
        public void setStop(boolean b) {
        }

        @Override
        public boolean isStop() {
            return false;
        }

        @Override
        public void setNotificationTask(INotificationTask notificationTask) {
        }
    
    }
    
    /**
     * Task that fetches the TSE status via getTseData and upserts certificate, key, client,
     * serial, algorithm, time format, type and version into the PosTse table for this tenant and
     * pos. init queues it once. checkTrustDeviceGER queues another whenever the reported serial
     * differs from tseSerialNumber.
     */
    private class StoreTseToDB extends AbstractTask {
        
        public StoreTseToDB(String taskNm) {
            super(taskNm);
        }
        
        protected Connection getConnection() throws Exception {
            return Servlet.this.getConnection(Servlet.this.getProperty("datasource-name"));            
        }

        protected Integer getTenantNo() {
            return Servlet.this.getIntProperty("tenant-no", 1);
        }
        
        protected String getPosCd() {
            return Servlet.this.getProperty("pos-cd");
        }
            
        /**
         * Any failure of getTseData, such as a non-200 status, an unreadable body or gson not yet
         * set, is printed and turns into a null result. storeToDB then skips the write.
         */
        protected PosTse getPosTseEntry() {
            PosTse posTse = null;
        
            try {
                TseStatus tseStatus = Servlet.this.getTseData();            
                if (tseStatus != null) {
                    posTse = new PosTse();
                    posTse.setTenantNo(this.getTenantNo());
                    posTse.setPosCd(this.getPosCd());
                    posTse.setCertificate(tseStatus.getCertificate());
                    posTse.setCertificateExpirationDate(tseStatus.getCertificateExpirationDate());
                    posTse.setPublicKey(tseStatus.getPublicKey());
                    posTse.setClientId(tseStatus.getClientId());
                    posTse.setSerialNumber(tseStatus.getSerialNumber());
                    posTse.setSignatureAlgorithm(tseStatus.getSignatureAlgorithm());
                    posTse.setTimeFormat(tseStatus.getTimeFormat());
                    posTse.setType(tseStatus.getType());
                    posTse.setVersion(tseStatus.getVersion());
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            
            return posTse;
        }
                
        protected void closeConnection(Connection c) {
            Servlet.this.closeConnection(c);
        }
    
    
        protected Cache getCache() throws Exception {
            return Servlet.this.getCache();
        }
        
        /**
         * Same read-then-insert-or-update flow as in StoreEsafeConfigToDB: a read failure counts
         * as no stored row.
         */
        private void storeToDB() {
            Connection c = null;
            
            try {
                c = this.getConnection();
                PosTse posTse = this.getPosTseEntry();
                PosTse oldPosTse = null;
            
                Cache cache = this.getCache();
            
                if (posTse != null) {
                    try {
                        oldPosTse = (PosTse) cache.getCacheTable(PosTse.class.getName()).read(c, posTse, new PosTse());
                    }
                    catch (Exception ex) {
                        // Eintrag ist nicht vorhanden
                    }

                    if (oldPosTse == null) {
                        cache.getCacheTable(PosTse.class.getName()).insert(c, posTse, false);
                    }
                    else {
                        cache.getCacheTable(PosTse.class.getName()).update(c, posTse, oldPosTse);
                    }                            
                    
                    // Remembered only after the insert or update has returned. If either throws,
                    // tseSerialNumber keeps its old value and the next checkTrustDeviceGER call
                    // queues this task again.
                    Servlet.this.tseSerialNumber = posTse.getSerialNumber();    
                }                                    
            }
            catch (Exception sqlex) {
                sqlex.printStackTrace();
            }
            finally {
                this.closeConnection(c);
            }
        }
        
        @Override
        public int getKind() {
            return 122;
        }

        @Override
        public void execute() throws Exception {
            this.storeToDB();                
        }

        @Override
        public String getTaskIdentifier() {
            return "StoreTseDataToDB";
        }

        @Override
        public void setStop(boolean b) {
        }

        @Override
        public boolean isStop() {
            return false;
        }

        @Override
        public void setNotificationTask(INotificationTask notificationTask) {
        }
    
    }

    /**
     * Task that deletes plain files in one directory whose last-modified time lies strictly before
     * the cutoff. Subdirectories and their contents are left alone. With a cutoff of 10,000 ms, a
     * file modified at 9,999 ms is deleted and one modified at 10,000 ms is kept.
     */
    private class FileDeleteByTimestampFromDirectory implements ITask {
        private String directoryPath;
        private Date deleteBeforeTs;
        
        public FileDeleteByTimestampFromDirectory(String directoryPath, Date deleteBeforeTs) {
            this.deleteBeforeTs = deleteBeforeTs;
            this.directoryPath = directoryPath;
        }
        
        private void deleteFiles() {
            try {
                if (this.directoryPath != null) {
                    File f = new File(this.directoryPath);
                    if (f.isDirectory()) {
                        // listFiles returns null when the directory cannot be read. The loop then
                        // throws NullPointerException, which the catch below prints.
                        File[] files = f.listFiles();
                        for (File file : files) {
                            if (file.lastModified() < this.deleteBeforeTs.getTime() && file.isFile()) {
                                file.delete();
                            }    
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }        
        
        @Override
        public int getKind() {
            return 120;
        }

        @Override
        public void execute() throws Exception {
            deleteFiles();
        }

        @Override
        public String getTaskIdentifier() {
            return "FileDeleteByTimestampFromDirectory";
        }

        @Override
        public void setStop(boolean b) {
        }        

        @Override
        public boolean isStop() {
            return false;
        }

        /**
         * Implements ITask directly instead of extending AbstractTask, so it has no TaskInfo and
         * returns null here.
         */
        @Override
        public TaskInfo getTaskInfo() {
            return null;
        }

        @Override
        public void setNotificationTask(INotificationTask notificationTask) {
        }
        
    }
    
    /**
     * Bridges the task scheduler to the websocket. Each callback renders a JSON message and hands
     * it to the IMessageHandler; every place in this class that builds one passes the servlet, so
     * messages go out through sendWSMessage. Exceptions from building or sending are printed, not
     * rethrown.
     */
    private class PosNotificationTask implements INotificationTask {

        IMessageHandler messageHandler;
        
        public PosNotificationTask(IMessageHandler msgHandler) {
            this.messageHandler = msgHandler;
        }        

        /**
         * Sends the plain status list; the nulls mean no entry gets a type or msg.
         */
        @Override
        public void sendUpdate() {
            sendUpdate(null, null, null);
        }

        /**
         * Rebuilds the full list from the outer servlet's scheduler on every call; after destroy
         * that field is null, and the NullPointerException lands in the catch. Only the entry
         * whose name equals notifiedTaskInfo's name gets the type label and, when given, msg.
         * Nothing is sent when the scheduler has no tasks. For an error on a task named Backup,
         * the message reads notify update_task_status with tasks holding that entry with name,
         * active, type, msg and feBlocking.
         */
        @Override
        public void sendUpdate(NotificationTyp notificationType, String notification, TaskInfo notifiedTaskInfo) {
            try {
                
                // { notify = update_task_status, tasks = [{name=, active=, type=, msg=}]}
                
                Vector<TaskInfo> taskInfos = Servlet.this.posTaskScheduler.getTaskInfos();
                
                if (taskInfos != null && taskInfos.size() > 0) {
                    JsonObject result = new JsonObject();
                    result.addProperty("notify", "update_task_status");
                    JsonArray tasks = new JsonArray();
                    
                    for (TaskInfo taskInfo : taskInfos) {
                        JsonObject task = new JsonObject();
                        task.addProperty("name", taskInfo.getTaskNm());
                        task.addProperty("active", taskInfo.isActive());
                        if (notifiedTaskInfo != null && notificationType != null && taskInfo.getTaskNm().equals(notifiedTaskInfo.getTaskNm())) {
                            task.addProperty("type", notificationType.getLable());
                            if (notification != null) {
                                task.addProperty("msg", notification);
                            }
                        }
                        task.addProperty("feBlocking", taskInfo.isFeBlocking());
                        tasks.add(task);
                    }
                    
                    result.add("tasks", tasks);                    
                    this.messageHandler.sendWSMessage(result.toString());
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Hand-built JSON. Unlike sendUpdate, active is sent here as the quoted string true or
         * false, not as a JSON boolean.
         */
        @Override
        public void sendStart(TaskInfo taskInfo) {
            try {
                // {notify = start_task_status, task={ name=, active=}}
                String msg = "{\"notify\": \"start_task_status\" , ";
                msg += " \"task\" : ";
                msg += "{";                
                msg += " \"name\" : \"" + taskInfo.getTaskNm() + "\",";
                msg += " \"active\" : \"" + taskInfo.isActive() + "\"";
                msg += "}";                
                msg += "}";
                this.messageHandler.sendWSMessage(msg);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Ignores taskInfo and sends a fixed message without any task details.
         */
        @Override
        public void sendFinish(TaskInfo taskInfo) {
            try {
                // {notify = finish_task_status}
                String msg = "{\"notify\": \"finish_task_status\"  ";
                msg += "}";
                this.messageHandler.sendWSMessage(msg);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        
    }

    

    /**
     * Supplies the PosCache whose catalog createTables and createKeys read.
     */
    @Override
    protected Cache createCache() throws TransactException {
        return new PosCache();
    }

    /**
     * The order of steps matters. The name is set before super.init. The scheduler is started
     * before any task is queued. StoreTseToDB is queued last because its getTseData call needs the
     * gson built a few steps earlier. The WSManager is registered as a transaction listener; until
     * it exists, the websocket callbacks ignore events and sendWSMessage throws.
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        this.setName("PosServlet");
        super.init(config);

        // Company, department and business-unit numbers default to 0 here, and pos-cd may be null.
        this.ratingEngine = new PosRatingEngine(this, new Integer(getIntProperty("tenant-no", 0)), getProperty("pos-cd"), new Integer(getIntProperty("company-no", 0)), new Integer(getIntProperty("department-no", 0)), new Integer(getIntProperty("businessunit-no", 0)));
        this.ratingEngine.setName("RatingEngine");
        this.ratingEngine.start();
        
        this.posTaskScheduler = new PosTaskScheduler();
        this.posTaskScheduler.setName("PosTaskScheduler");
        this.posTaskScheduler.setNotificationTask(new PosNotificationTask(this));

        this.posTaskScheduler.start();

        this.wsManager = new WSManager(this);
        super.addTransactionListener(this.wsManager);

        // Starts the pay loop only when pay-ws-uri is set and not blank after trimming; otherwise
        // payThread stays null and destroy skips it.
        if (getProperty("pay-ws-uri") != null && !getProperty("pay-ws-uri").trim().isEmpty() && !getProperty("pay-ws-uri").isEmpty()) {
            this.payThread = new PayThread(getProperty("pay-ws-uri"));
            this.payThread.setName("PayThreadSatellite");
            this.payThread.start();
        }
        
        
        Properties systemProperties = System.getProperties();
        Enumeration enuProp = systemProperties.propertyNames();
        while (enuProp.hasMoreElements()) {
            String propertyName = (String) enuProp.nextElement();
            systemProperties.getProperty(propertyName);
        }
        
        // BonLock
        this.bonLock = new  BonLock();
        // The lock handler reports through this servlet's sendWSMessage. Responders hand it out
        // through getSalesInvLockHandler, and destroy cleans it up.
        this.bonLock.setMessageHandler(this);
        
        // Queued first, while gson and bookClient are still unset; this task only reads properties
        // and the database.
        this.posTaskScheduler.addTask(new StoreEsafeConfigToDB("StoreEsafeConfigToDB"));
        
        // createBackupByXMLStructureTask returns a PosBackupEsafeTask, so every start schedules an
        // XML backup and its eSafe upload.
        this.posTaskScheduler.addTask(this.createBackupByXMLStructureTask());
        
        // Dates go through GsonUTCDateAdapter, registered for Date; the pattern with a literal Z
        // is also set on the builder.
        this.gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").registerTypeAdapter(Date.class, new GsonUTCDateAdapter()).setPrettyPrinting().create();
        
        // An unset book-pos-url gives the client an empty base URL.
        String bookPosUrl = this.getBookPosUrl();
        this.bookClient = new BookClient(bookPosUrl);
        
        // Queued after gson exists, because StoreTseToDB parses the device status with it.
        this.posTaskScheduler.addTask(new StoreTseToDB("StoreTseDataToDB"));
        
    
    }

    
    /**
     * Each websocket lifecycle callback hands its session event to the WSManager. All four do
     * nothing while it is null, which is before init and after destroy.
     */
    @OnOpen
    public void onOpen(Session session) {
        if (this.wsManager != null) {
            this.wsManager.openWSInstance(session);
        }
    }
    
    @OnMessage
    public void onMessage(Session session, String message) {
        if (this.wsManager != null) {
            this.wsManager.messageWSInstance(session, message);
        }
    }
    
    
    @OnError
    public void onError(Session session, Throwable t) {
        if (this.wsManager != null) {
            this.wsManager.errorWSInstance(session, t);
        }
    }
    
    @OnClose
    public void onClose(Session session, CloseReason reason) {
        if (this.wsManager != null) {
            this.wsManager.closeWSInstance(session, reason);
        }
        
    }
    
    
    /**
     * Pulls payment results from the pay service. The websocket client serves only as a wake-up
     * signal: an open connection or a results-available message ends the wait early, and otherwise
     * the loop polls every 60,000 ms. Each wake-up fetches at most one transaction over REST,
     * applies it as a TUpdateEcashTransaction and reports it back for archiving.
     */
    public class PayThread extends Thread implements IWebSocketClientListener {
        
        private WebSocketClient client;
        
        private boolean stop;
        
        /**
         * Holds fetched transactions and doubles as the monitor for wait and notifyAll between
         * run, the websocket callbacks and shutdown.
         */
        private Vector <PayTransaction> queue = new Vector<PayTransaction>();
        
        
        public PayThread(String uriString) {
            this.client = new WebSocketClient(uriString);
            this.client.start();
            this.client.addListener(this);
        }
        
        @Override
        public void run() {
            // Each pass waits while the queue is empty, then loads one transaction whatever ended
            // the wait: a notify, the timeout or an interrupt. loadTransaction may return null;
            // that null is queued and removed at once, so a pass with nothing to fetch stores
            // nothing. The REST call runs while the queue monitor is held, so the callbacks and
            // shutdown block until it returns.
            while (! this.stop) {
                PayTransaction transaction = null;
                synchronized (this.queue) {
                    if (this.queue.isEmpty()) {
                        try {
                            this.queue.wait(60000);
                        }
                        catch (InterruptedException iex) {
                            
                        }
                        if (! this.stop && this.queue.isEmpty()) {
                            this.queue.add(this.loadTransaction());
                        }
                    }
                    if (this.queue.size() > 0) {
                        transaction = this.queue.remove(0);
                    }
                }
                // Checked after the queue step, so a transaction fetched during shutdown is
                // dropped instead of stored.
                if (this.stop) {
                    break;
                }
                if (transaction != null) {
                    try {
                        this.storeTransaction(transaction);
                    }
                    catch (Exception cause) {
                        cause.printStackTrace();
                    }
                    catch (Error cause) {
                        cause.printStackTrace();
                    }
                }
            }
        }
        
        /**
         * Posts tenant and pos code to pay-service-next-path and returns the PayTransaction parsed
         * from a 200 body. RestClient.post yields a map from status code to body, so any other
         * status, an exception or unparsable JSON ends in null. The return sits in the finally
         * block, which also runs after a caught exception; response is then still null, and the
         * method falls through to return null.
         */
        private PayTransaction loadTransaction() {
            LinkedHashMap<Integer, String> response = null;
            try {
                PayTransaction payTransaction = new PayTransaction();
                payTransaction.setTenantNo(Servlet.this.getIntProperty("tenant-no", 0));
                payTransaction.setPosCd(Servlet.this.getProperty("pos-cd"));
                
                RestClient client = new RestClient(Servlet.this.getProperty("pay-service-protocol"), Servlet.this.getProperty("pay-service-host"), Servlet.this.getIntProperty("pay-service-port", 8080), Servlet.this.getProperty("pay-service-user"), Servlet.this.getProperty("pay-service-password"));
                response = client.post(Servlet.this.getProperty("pay-service-next-path"), payTransaction);
            }
            catch (Exception cause) {
                cause.printStackTrace();
            }
            catch (Error cause) {
                cause.printStackTrace();
            }
            finally {
                // The map is keyed by status code, so only the 200 entry is read.
                if (response != null && response.containsKey(new Integer(HttpStatus.SC_OK))) {
                    Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDate()).create();
                    PayTransaction payResponse = null;
                    try {
                        payResponse = gson.fromJson(response.get(new Integer(HttpStatus.SC_OK)), PayTransaction.class);
                    }
                    catch (JsonSyntaxException jsex) {
                        jsex.printStackTrace();
                    }
                    return payResponse;
                }
            }
            return null;
        }
        
        /**
         * Applies the result through executeAgent. The archive post in the finally block runs
         * whether or not that succeeded. archive starts true and is changed only in the
         * TransactException catch, so any other exception from executeAgent is still archived
         * before it propagates to run.
         */
        private void storeTransaction(PayTransaction transaction) {
            TUpdateEcashTransaction uet = new TUpdateEcashTransaction();
            uet.setPayTransaction(transaction);
            LinkedHashMap<Integer, String> response = null;
            // A result that could not be stored stays at the pay service for the next look; one of an
            // ecash transaction the till does not have (11) is archived all the same.
            boolean archive = true;
            try {
                Servlet.this.executeAgent(uet);
            }
            catch (TransactException tex) {
                tex.printStackTrace();
                archive = tex.getCode() == 11;
            }
            finally {
                try {
                    PayTransaction payTransaction = new PayTransaction();
                    payTransaction.setTenantNo(Servlet.this.getIntProperty("tenant-no", 0));
                    payTransaction.setPosCd(Servlet.this.getProperty("pos-cd"));
                    payTransaction.setTransactionId(transaction.getTransactionId());
                    
                    RestClient client = new RestClient(Servlet.this.getProperty("pay-service-protocol"), Servlet.this.getProperty("pay-service-host"), Servlet.this.getIntProperty("pay-service-port", 8080), Servlet.this.getProperty("pay-service-user"), Servlet.this.getProperty("pay-service-password"));
                    // With archive false no request is made and response stays null, so no
                    // FINISHED line is printed for that transaction.
                    response = archive ? client.post(Servlet.this.getProperty("pay-service-archive-path"), payTransaction) : null;
                }
                catch (Exception cause) {
                    cause.printStackTrace();
                }
                catch (Error cause) {
                    cause.printStackTrace();
                }
                finally {
                    System.out.println("storetransaction = " + response);
                    if (response != null && response.containsKey(new Integer(HttpStatus.SC_OK))) {
                        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDate()).create();
                        PayTransaction payResponse = null;
                        try {
                            payResponse = gson.fromJson(response.get(new Integer(HttpStatus.SC_OK)), PayTransaction.class);
                        }
                        catch (JsonSyntaxException jsex) {
                            jsex.printStackTrace();
                        }
                        if (payResponse != null) {
                            System.out.println("Pay (" + payResponse.getTransactionId() + ") FINISHED!");
                        }
                    }
                }
            }
        }

        /**
         * Wakes run as soon as the connection opens, so a fetch happens without waiting out the
         * 60,000 ms poll.
         */
        @Override
        public void processOpen(javax.websocket.Session session) {
            synchronized (this.queue) {
                this.queue.notifyAll();
            }
        }

        /**
         * Only the exact text results-available wakes the loop; any other message is ignored.
         */
        @Override
        public void processMessage(String message) {
            synchronized (this.queue) {
                if (message.equals("results-available")) {
                    this.queue.notifyAll();
                }
            }
        }

        @Override
        public void processError(Throwable t) {
        }

        @Override
        public void processClose(CloseReason reason) {
        }
        
        /**
         * Sets stop first, then closes the client and wakes the loop, so a waiting run sees stop
         * and exits. A fetch already in progress finishes first, because run holds the queue
         * monitor during it.
         */
        public void shutdown() {
            this.stop = true;
            if (this.client != null) {
                this.client.removeListener(this);
                this.client.shutdown();
                this.client = null;
            }
            synchronized (this.queue) {
                this.queue.notifyAll();
            }
        }
        
    }
    
 

    /**
     * Maps the transactions this servlet reacts to onto notify messages. Every other case falls
     * through to the inherited rendering: other types, a payment process whose level is not 3,
     * inserts, updates and deletes of rows other than EmployeeContract, and Byte values.
     */
    @Override
    public String createWSMessage(Serializable o) {
        if (o != null) {
            if (o instanceof Transaction) {
                if (o instanceof RepStoreVRSalesInv) {
                    RepStoreVRSalesInv vr = (RepStoreVRSalesInv) o;
                    // The scope is the invoice timestamp in Date.toString form.
                    Date d = vr.getVrSalesInv().getSalesInv().getSalesInvTs();
                    
                    return "{\"notify\": \"revenue_changed\", \"scope\": \"" + d + "\"}";                                        
                }
                else if (o instanceof TSalesPaymentProcess) {
                    TSalesPaymentProcess paymentProcess = (TSalesPaymentProcess) o;
                    // Only level 3 announces a revenue change; other levels and a null level use
                    // the inherited message.
                    if (paymentProcess.getLevel() != null && paymentProcess.getLevel().intValue() == 3) {
                        return "{\"notify\": \"revenue_changed\"}"; 
                    }
                }
                else if (o instanceof TUpdateEcashTransaction) {
                    TUpdateEcashTransaction tr = (TUpdateEcashTransaction) o;
                    // transaction-type, transaction_card_type and transaction_timeout are written
                    // unquoted, so their toString output becomes raw JSON values. The other fields
                    // are quoted. Both sales ids go through Utils.coalesce with -1 as the second
                    // argument.
                    return "{\"notify\": \"ecash_transaction_pay_result\", \"transaction-id\": \"" + tr.getPayTransaction().getTransactionId() + "\" , \"terminal-cd\": \"" + tr.getPayTransaction().getTerminalCd() + "\"  , \"transaction-type\": " + tr.getPayTransaction().getTransactionType() + ", \"sales_inv_id\": \"" + Utils.coalesce(tr.getSalesInvId(), new Integer(-1)) + "\" , \"d_sales_inv_id\": \"" + Utils.coalesce(tr.getDSalesInvId(), new Integer(-1)) + "\"  , \"transaction_state\": \"" + tr.getPayTransaction().getTransactionState() + "\" " + ", \"transaction_card_type\":" + tr.getPayTransaction().getCardType() + ", \"transaction_timeout\":" + tr.getPayTransaction().getTransactionTimeout() + "}";
                }
                else if (o instanceof TCancelSalesInv) {
                    return "{\"notify\": \"revenue_changed\"}"; 
                }
                else if (o instanceof TInsert) {
                    TInsert insert = (TInsert) o;
                    if (insert.getRow() instanceof EmployeeContract) {
                        return "{\"notify\": \"revenue_changed\"}"; 
                    }
                }
                else if (o instanceof TUpdate) {
                    TUpdate update = (TUpdate) o;
                    if (update.getRow() instanceof EmployeeContract) {
                        return "{\"notify\": \"revenue_changed\"}"; 
                    }
                }
                else if (o instanceof TDelete) {
                    TDelete delete = (TDelete) o;
                    // Deletes are matched on the key object, since a delete carries no row.
                    if (delete.getKey() instanceof EmployeeContract) {
                        return "{\"notify\": \"revenue_changed\"}"; 
                    }
                }
            }
            else if (o instanceof Byte) {

            }
        }
        
        return super.createWSMessage(o);
    }
    
    /**
     * Creates the catalog's tables on this connection in the Derby dialect; an SQLException is
     * printed.
     */
    private void createTables(Connection c, PrintWriter w) {
        Catalog catalog = ((PosCache) this.getCache()).getCatalog();
        try {
            catalog.createTables(c, Catalog.DERBY, false, w);
        }
        catch (SQLException sqlex) {
            sqlex.printStackTrace();
        }
    }
    
    /**
     * Adds indices, then foreign keys. An SQLException from the index step skips the foreign keys
     * and is printed.
     */
    private void createKeys(Connection c, PrintWriter w) {
        Catalog catalog = ((PosCache) this.getCache()).getCatalog();
        try {
            catalog.createIndices(c, Catalog.DERBY, false, w);
            catalog.createForeignKeys(c, Catalog.DERBY, false, w);
        }
        catch (SQLException sqlex) {
            sqlex.printStackTrace();
        }
    }
    
    /**
     * Loads the live catalog of the pos_db schema and drops views, indices, foreign keys and
     * finally tables, so objects that depend on a table are gone before the table is dropped. Any
     * failure stops the remaining drops and is printed.
     */
    private void dropDatabaseContent(Connection c, PrintWriter w) {
        JdbcCatalog jdbcCatalog = new JdbcCatalog();
        try {
            Catalog catalog = jdbcCatalog.load(c, Catalog.DERBY, "pos_db");

            catalog.dropViews(c, Catalog.DERBY, false, w);
            catalog.dropIndices(c, Catalog.DERBY, false, w);        
            catalog.dropForeignKeys(c, Catalog.DERBY, false, w);
            catalog.dropTables(c, Catalog.DERBY, false, w);
        }         
        catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }    
    
    /**
     * Derby freeze backup settings. The date is taken when the task object is built, so directory
     * and file name share one timestamp. The directory is backup-dir plus a yyyy-MM month folder.
     * The name is tenant, underscore, pos code, the stamp and _freeze, with no separator between
     * pos code and stamp, so tenant 1 and pos K1 give 1_K1, then the stamp, then _freeze.
     */
    public class PosBackupByDerbyFreezeTask extends BackupByDerbyFreezeTask {

        private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
        private SimpleDateFormat monthDirectory = new SimpleDateFormat("yyyy-MM");
        private Date date = new Date();
        
        

        @Override
        protected Connection getConnection() throws Exception {
            return Servlet.this.getConnection(Servlet.this.getProperty("datasource-name"));            
        }

        @Override
        protected void closeConnection(Connection c) {
            Servlet.this.closeConnection(c);
        }

        @Override
        protected String getBackupDir() {
            return getProperty("backup-dir") + "/" + this.monthDirectory.format(this.date);
        }

        @Override
        protected String getFileName() {
            return getIntProperty("tenant-no", 0) + "_" + getProperty("pos-cd") + this.fileNameFormat.format(this.date) + "_freeze";
        }

        @Override
        protected PrintWriter getPrintWriter() {
            return new PrintWriter(System.err);
        }

        @Override
        protected void closePrintWriter(PrintWriter w) {
            if (w != null) {
                w.close();
            }
        }

        @Override
        protected String getDataBaseLocation() {
            return Servlet.this.getProperty("databaseLocation");
        }
        
    }
    
    private INotificationTask createPosNotificationTask() {        
        return new PosNotificationTask(this);
    }    
    
    /**
     * XML structure backup whose file name is prefixed with tenant and pos code and whose catalog
     * is read from the live pos_db schema. transferBackup hands the file to the eSafe object
     * service through Transfer. The constructor attaches a PosNotificationTask, so upload failures
     * reach the websocket.
     */
    public class PosBackupByXMLStructureTask extends HttpObjCacheServlet.BackupByXMLStructureTask {
        
        public PosBackupByXMLStructureTask() {
            super();
            this.setNotificationTask(Servlet.this.createPosNotificationTask());
        }

        @Override
        protected String getFileName() {
            return getIntProperty("tenant-no", 0) + "_" + getProperty("pos-cd") + super.getFileName();
        }

        /**
         * Returns null when the schema cannot be read; the exception is printed.
         */
        @Override
        protected Catalog getCatalog(Connection c) {
            JdbcCatalog jdbcCatalog = new JdbcCatalog();
            try {
                return jdbcCatalog.load(c, Catalog.DERBY, "pos_db");
            }
            catch (Exception ex1) {
                ex1.printStackTrace();
            }    
            return null;
        }
        
        /**
         * Log-in-then-upload handshake. start only requests the login, and the upload runs when
         * the LOGIN event reaches processObjEvent. Logout follows in the finally block whether or
         * not the upload worked; other events are accepted but ignored.
         */
        private class Transfer implements IObjEventListener  {

            private HttpObjClient c = new HttpObjClient();
            private File file;
            private String url; 
            private String uid;
            private String pwd;
            private String cn;
                        
            public Transfer(File file, String url, String uid, String pwd, String cn) {                
                this.url = Servlet.this.getProperty("esafe-url");;
                this.file = file;
                this.url = url;
                this.uid = uid;
                this.pwd = pwd;
                this.cn = cn;
            }
            
            public void start() {                
                try {
                    this.c.login(this, this.url, new Integer(1), this.uid, this.pwd, this.cn);
                }
                catch (TransactException e) {
                    e.printStackTrace();
                }                
            }
            
            @Override
            public boolean hasInterestIn(ObjEvent e) {
                return true;
            }
    
            @Override
            public void processObjEvent(ObjEvent e) {
                // type 1: login completed, upload the backup
                if (e.getType() == ObjEvent.LOGIN) {
                    try {
                        TPosBackupUpload t = new TPosBackupUpload();                                            
                        // The station key uses tenant 1 regardless of tenant-no. The context name
                        // embeds tenant-no and pos-cd, so tenant-no 3 and pos-cd K1 give TG3-K1.
                        t.getEsafeStation().setTenantNo(new Integer(1));
                        t.getEsafeStation().setOwnerCd(Servlet.this.getProperty("esafe-owner-cd"));
                        t.getEsafeStation().setSiteCd(Servlet.this.getProperty("esafe-site-cd"));
                        t.getEsafeStation().setStationCd(Servlet.this.getProperty("esafe-station-cd"));
                        t.setEsafeContextCd("pos-backup");
                        t.setEsafeContextNm("TG" + Servlet.this.getProperty("tenant-no") + "-" + Servlet.this.getProperty("pos-cd"));
                        t.setFileCd(this.file.getName());
                        t.setFileName(this.file.getName());
                        t.setFileTs(new Date(this.file.lastModified()));
                        
                        this.c.executeUpload(this.url, t, this.file);
                    }
                    catch (TransactException ex) {                
                        // The failure is reported through the enclosing backup task's
                        // notifications as EsafeUploadFailed.
                        PosBackupByXMLStructureTask.this.sendUpdate(NotificationTyp.ERROR, "EsafeUploadFailed"); 
                        ex.printStackTrace();                                             
                    }
                    finally {
                        this.c.logout(this.url);
                    }
                }
            }
            
        }
        
        /**
         * Uploads only when esafe-url is set and not blank; otherwise the backup file stays local.
         */
        @Override
        protected void transferBackup(File f) {
        
            String url = Servlet.this.getProperty("esafe-url");
            if (url != null && ! url.trim().isEmpty()) {            
                Transfer transfer = new Transfer(f, url, Servlet.this.getProperty("esafe-uid"), Servlet.this.getProperty("esafe-pwd"), Servlet.this.getProperty("esafe-station-cd"));            
                transfer.start();            
            }
        }
    }
    
    /**
     * Builds a new StationPath on every call from the three esafe properties, passing null for any
     * that is unset.
     */
    public StationPath getStationPath() {
        String ownerCd = this.getProperty("esafe-owner-cd");
        String siteCd = this.getProperty("esafe-site-cd");
        String stationCd = this.getProperty("esafe-station-cd");
        
        return new StationPath(ownerCd, siteCd, stationCd);
    }

    /**
     * GETs /tse/status under tse-url and parses the body into TseStatus with the gson from init. A
     * non-200 status throws IOException whose message is the status code; an unreadable body
     * throws TransactException with code 20. Client and response are closed in the finally block,
     * and errors while closing are ignored.
     */
    public TseStatus getTseData() throws Exception {
        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();

        String tseUrl = this.getProperty("tse-url");

        HttpGet request = new HttpGet(tseUrl + "/tse/status");

        TseStatus tseStatus = null;

        CloseableHttpClient client = null;
        CloseableHttpResponse response = null;

        try {
            client = httpClientBuilder.build();

            response = client.execute(request);

            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException(String.valueOf(response.getStatusLine().getStatusCode()));
            }

            try {
                tseStatus = gson.fromJson(EntityUtils.toString(response.getEntity()), TseStatus.class);
            }
            catch (Exception e2) {
                throw new TransactException(20, "tseStatus could not be read");
            }

        }
        finally {
            if (response != null) {
                try {
                    response.close();
                }
                catch (IOException e) {
                }
            }

            if (client != null) {
                try {
                    client.close();
                }
                catch (IOException e) {
                }
            }
        }
        
        return tseStatus;
    }
    
    /**
     * Returns the first of two fixed directories that exists, or null when neither does. The first
     * one checked wins when both exist.
     */
    public File getRootPath() throws IOException {
        // /Users/Shared
        File osxPath = new File("/Users/Shared/mibetix");
        if (osxPath.exists()) {
            return osxPath;
        }
        
        File defaultPath = new File("/mibetix");
        if (defaultPath.exists()) {
            return defaultPath;
        }
        
        return null;
    }
    
    
    /**
     * Looks for unique.id in the launcher's launch.properties under the root directory. If the
     * root, the file or the key is missing, it falls back to the launch-unique-id property, and it
     * returns null when that is unset too. A malformed value makes UUID.fromString throw
     * IllegalArgumentException.
     */
    public UUID getUniqueId() throws IOException {
     // /mibetix/launch/launch-9980/config/launch.properties
        
        File rootPath = getRootPath();
        if (rootPath != null) {
            File uniqueIdFile = new File(rootPath, "launch/launch-9980/config/launch.properties");

            if (uniqueIdFile.exists()) {

                FileInputStream fis = null;
                try {
                  
                    fis = new FileInputStream(uniqueIdFile);
                    
                    Properties properties = new Properties();
                    properties.load(fis);

                    if (properties.containsKey("unique.id")) {    
                        return UUID.fromString(properties.getProperty("unique.id"));
                    }

                }
                finally {
                    if (fis != null) {
                        try {fis.close();} catch (IOException ioex) {}
                    }
                }

            }
        }
        
        String uniqueId = getProperty("launch-unique-id");
                
        if (uniqueId != null) {
            return UUID.fromString(uniqueId);
        }
        
        return null;
        
    }
    

    
    /**
     * Logs in to the xauth API with the station path string as login name and the unique id as
     * password, and returns the jwt field. Every eSafe method below calls it first, so each
     * request logs in anew. A missing unique id throws NullPointerException at toString. A non-200
     * status or a body that is not an object throws IOException, and an object without jwt throws
     * NullPointerException.
     */
    public String getXauthPosJwt() throws IOException {

      StationPath stationPath = getStationPath();
      UUID uniqueId = getUniqueId();
      
      JsonObject credentials = new JsonObject();
              
      credentials.addProperty("loginNm", stationPath.toStationPath());
      credentials.addProperty("password", uniqueId.toString());

      HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
      
      
      StringEntity entity = new StringEntity(credentials.toString(), ContentType.APPLICATION_JSON);        
                
      String xauthUrl = this.getProperty("xauth-api-url", "https://backup-portal.example/xauth-das-esafe/auth/api");      
      
      HttpPost request = new HttpPost(xauthUrl + "/Login");
              
      request.setEntity(entity);      
              
      
      CloseableHttpClient client = null;
      CloseableHttpResponse response = null;

      try {
          
          client = httpClientBuilder.build();

          response = client.execute(request);

          if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
              throw new IOException(String.valueOf(response.getStatusLine().getStatusCode()));
          }
          
          String json = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);

          JsonParser parser = new JsonParser();
          JsonElement element = parser.parse(json);
          
          if (! element.isJsonObject()) {
              throw new IOException("jwt not valid");
          }
          return element.getAsJsonObject().get("jwt").getAsString(); 
      }
      finally {
          if (response != null) {
              try {response.close();} 
              catch (IOException e) {}
          }

          if (client != null) {
              try {client.close();} 
              catch (IOException e) {}
          }
      }      
    }


    public String transactEsafe(String restRequest, String jsonParams) {
        return null;
    }
    
    /**
     * Uploads each .xml file lying directly in a fixed config subdirectory of the root to
     * UploadPosConfig. Each file goes in its own multipart request with the station codes as the
     * json part, and one JWT serves all files. A non-200 answer throws IOException and stops the
     * remaining uploads. Without a root or the directory nothing is sent; the method returns null
     * on every path that does not throw.
     */
    public String uploadEsafeConfigs() throws IOException {
        
        File rootPath = getRootPath();
        if (rootPath != null) {
            File configsDir = new File(rootPath, "pos/possat-8080/conf/Catalina/localhost");
            if (configsDir.exists()) {
                StationPath stationPath = getStationPath();
                String accessToken = getXauthPosJwt();

                JsonObject json = new JsonObject();
                json.addProperty("customerCd", stationPath.getOwnerCd());
                json.addProperty("siteCd", stationPath.getSiteCd());
                json.addProperty("stationCd", stationPath.getStationCd());

                String esafeUrl = this.getProperty("esafe-api-url", "https://backup-portal.example/esafe-das-tg/esafe/api");
                HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();

                for (File file : configsDir.listFiles()) {
                    if (file.getName().endsWith(".xml")) {
                        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                        builder.addPart("json", new StringBody(json.toString(), ContentType.APPLICATION_JSON));
                        builder.addBinaryBody("file", file);
                        
                        HttpPost request = new HttpPost(esafeUrl + "/UploadPosConfig");        

                        request.setEntity(builder.build());

                        request.addHeader(new BasicHeader("Authorization", "Bearer " + accessToken));

                        CloseableHttpClient client = null;
                        CloseableHttpResponse response = null;

                        try {
                            client = httpClientBuilder.build();

                            response = client.execute(request);

                            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                                throw new IOException(String.valueOf(response.getStatusLine().getStatusCode()));
                            }

                            String r = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                            System.err.println(r);
                        }
                        finally {
                            if (response != null) {
                                try {response.close();} 
                                catch (IOException e) {}
                            }

                            if (client != null) {
                                try {client.close();} 
                                catch (IOException e) {}
                            }
                        }
                    }
                }        
            }
        }
        
        return null;

    }    
    
    /**
     * Uploads a backup to UploadBackup, feeding the file body through SlowInputStream and sending
     * it as application/java-archive. A non-200 status throws IOException with the code as
     * message. Resources close in reverse order of opening: response, client, the throttled
     * stream, then the file stream.
     */
    public void uploadEsafe(File file) throws IOException {
      
      StationPath stationPath = getStationPath();
      String accessToken = getXauthPosJwt();
      
      JsonObject json = new JsonObject();
      json.addProperty("customerCd", stationPath.getOwnerCd());
      json.addProperty("siteCd", stationPath.getSiteCd());
      json.addProperty("stationCd", stationPath.getStationCd());
      
      String esafeUrl = this.getProperty("esafe-api-url", "https://backup-portal.example/esafe-das-tg/esafe/api");
      HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
      
      
      MultipartEntityBuilder builder = MultipartEntityBuilder.create();
      builder.addPart("json", new StringBody(json.toString(), ContentType.APPLICATION_JSON));
      
      FileInputStream fis = null;
      SlowInputStream sis = null;
      CloseableHttpClient client = null;
      CloseableHttpResponse response = null;
      try {                
          
          fis = new FileInputStream(file);          
          // The rate argument is kBytesPerSecondUpload times 1024; with the default of 1024 that
          // is 1,048,576.
          sis = new SlowInputStream(fis, 1024 * getIntProperty("kBytesPerSecondUpload", 1024));
          
          HttpPost request = new HttpPost(esafeUrl + "/UploadBackup"); 
          request.addHeader(new BasicHeader("Authorization", "Bearer " + accessToken));
          
          builder.addBinaryBody("file", sis, ContentType.parse("application/java-archive"), file.getName());
          
          request.setEntity(builder.build());

          client = httpClientBuilder.build();
          response = client.execute(request);
          if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
              throw new IOException(String.valueOf(response.getStatusLine().getStatusCode()));
          }

          String r = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
          System.err.println(r);
      }
      finally {
          if (response != null) {
              try {response.close();} 
              catch (IOException e) {}
          }
          if (client != null) {
              try {client.close();} 
              catch (IOException e) {}
          }
          if (sis != null) {
              try {sis.close();} 
              catch (IOException e) {}
          }
          if (fis != null) {
              try {fis.close();} 
              catch (IOException e) {}
          }
          
      }
  }    
        
    /**
     * Same request as uploadEsafe, but the file is attached directly, without throttling.
     */
    public void uploadEsafeWithoutTransferRate(File file) throws IOException {
        
        StationPath stationPath = getStationPath();
        String accessToken = getXauthPosJwt();
        
        JsonObject json = new JsonObject();
        json.addProperty("customerCd", stationPath.getOwnerCd());
        json.addProperty("siteCd", stationPath.getSiteCd());
        json.addProperty("stationCd", stationPath.getStationCd());
        
        String esafeUrl = this.getProperty("esafe-api-url", "https://backup-portal.example/esafe-das-tg/esafe/api");
        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();


        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.addPart("json", new StringBody(json.toString(), ContentType.APPLICATION_JSON));
        builder.addBinaryBody("file", file);

        HttpPost request = new HttpPost(esafeUrl + "/UploadBackup");        

        request.setEntity(builder.build());
        
        request.addHeader(new BasicHeader("Authorization", "Bearer " + accessToken));
        
        CloseableHttpClient client = null;
        CloseableHttpResponse response = null;

        try {
            client = httpClientBuilder.build();

            response = client.execute(request);

            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException(String.valueOf(response.getStatusLine().getStatusCode()));
            }

            String r = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            System.err.println(r);
        }
        finally {
            if (response != null) {
                try {response.close();} 
                catch (IOException e) {}
            }

            if (client != null) {
                try {client.close();} 
                catch (IOException e) {}
            }
        }
        
    }    
    
    

    
    /**
     * Uploads a TSE tar to UploadTseTar and returns the response body. The json part carries the
     * name's stamp as fileTs, in milliseconds since the epoch. A name that yields no stamp,
     * whether the parse returns null or throws, is not uploaded: a message is printed and null
     * returned. The JWT is fetched even for a file that is then rejected.
     */
    public String uploadEsafeTseTar(File file) throws IOException {
        StationPath stationPath = getStationPath();
        String accessToken = getXauthPosJwt();

        JsonObject json = new JsonObject();
        json.addProperty("customerCd", stationPath.getOwnerCd());
        json.addProperty("siteCd", stationPath.getSiteCd());
        json.addProperty("stationCd", stationPath.getStationCd());

        Date fileTs = null;
        try {
            fileTs = this.parseFileIdFromFilename(file.getName());
        }
        catch (Exception ex1) {

        }

        if (fileTs != null) {

            json.addProperty("fileTs", new Long(fileTs.getTime()));

            HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.addPart("json", new StringBody(json.toString(), ContentType.APPLICATION_JSON));
            builder.addBinaryBody("file", file);

            System.err.println("Upload tse: " + file.getName());

            String esafeUrl = this.getProperty("esafe-api-url", "https://backup-portal.example/esafe-das-tg/esafe/api");
            HttpPost request = new HttpPost(esafeUrl + "/UploadTseTar");        

            request.setEntity(builder.build());
            
            request.addHeader(new BasicHeader("Authorization", "Bearer " + accessToken));

            CloseableHttpClient client = null;
            CloseableHttpResponse response = null;

            try {
                client = httpClientBuilder.build();

                response = client.execute(request);

                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    throw new IOException(String.valueOf(response.getStatusLine().getStatusCode()));
                }

                String r = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);

                System.err.println("Upload tse ready: " + r);

                return r;

            }
            finally {
                if (response != null) {
                    try {response.close();} 
                    catch (IOException e) {}
                }

                if (client != null) {
                    try {client.close();} 
                    catch (IOException e) {}
                }
            }
        }
        else {
            System.err.println("Die Datei " + file.getPath() + " ist nicht zul\u00e4ssig f\u00fcr den Upload zum backup");
        }

        return null;
    }    
    
    
    /**
     * Queries BackupsQuery for one day, formatted yyyy-MM-dd, and parses the list. Anything other
     * than a 200 with a body throws IOException carrying the status code.
     */
    public EsafeBackupList loadEsafeData(Date date) throws IOException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        
        StationPath stationPath = this.getStationPath();
        String accessToken = this.getXauthPosJwt();
      
        JsonObject json = new JsonObject();
        json.addProperty("customerCd", stationPath.getOwnerCd());
        json.addProperty("siteCd", stationPath.getSiteCd());
        json.addProperty("stationCd", stationPath.getStationCd());
        json.addProperty("day", sdf.format(date));

        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();

        StringEntity entity = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);

        String esafeUrl = this.getProperty("esafe-api-url", "https://backup-portal.example/esafe-das-tg/esafe/api");
        HttpPost request = new HttpPost(esafeUrl + "/BackupsQuery");

        request.setEntity(entity);
        request.addHeader(new BasicHeader("Authorization", "Bearer " + accessToken));
        
        CloseableHttpClient client = null;
        CloseableHttpResponse response = null;
        EsafeBackupList esafeList = null;

        try {
            client = httpClientBuilder.build();

            response = client.execute(request);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String s = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                
                if (s != null) {
                    s = s.trim();                    
                    // Dates in these answers use a space-separated pattern with a numeric zone,
                    // unlike the gson from init.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z").create();
                    esafeList = gson.fromJson(s, EsafeBackupList.class);
                    return esafeList;
                }
            }
            
            throw new IOException(String.valueOf(response.getStatusLine().getStatusCode()));
        }
        finally {
            if (response != null) {
                try {response.close();} 
                catch (IOException e) {}
            }

            if (client != null) {
                try {client.close();} 
                catch (IOException e) {}
            }
        }

        
    }

    /**
     * Asks TseTarSequenz for the newest uploaded TSE tar entry; PosBackupTseTarTask reads its
     * fileTs to skip older files. An empty body makes Gson return null, which that task treats as
     * nothing uploaded yet. A non-200 status throws IOException with the status code.
     */
    public EsafeEntry loadEsafeTseLastId() throws IOException {
             
        StationPath stationPath = getStationPath();
        String accessToken = getXauthPosJwt();
      
        JsonObject json = new JsonObject();
        json.addProperty("customerCd", stationPath.getOwnerCd());
        json.addProperty("siteCd", stationPath.getSiteCd());
        json.addProperty("stationCd", stationPath.getStationCd());

        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();

        StringEntity entity = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);

        String esafeUrl = this.getProperty("esafe-api-url", "https://backup-portal.example/esafe-das-tg/esafe/api");
        HttpPost request = new HttpPost(esafeUrl + "/TseTarSequenz");

        request.setEntity(entity);
        request.addHeader(new BasicHeader("Authorization", "Bearer " + accessToken));
        
        CloseableHttpClient client = null;
        CloseableHttpResponse response = null;
        EsafeEntry esafeEntry = null;

        try {
            client = httpClientBuilder.build();

            response = client.execute(request);

            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException(String.valueOf(response.getStatusLine().getStatusCode()));
            }

            String s = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            if (s == null) {
                return null;
            }

            s = s.trim();
            System.err.println("#####################LastId");
            System.err.println(s);


            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z").create();
            esafeEntry = gson.fromJson(s, EsafeEntry.class);

            return esafeEntry;
        }
        finally {
            if (response != null) {
                try {response.close();} 
                catch (IOException e) {}
            }

            if (client != null) {
                try {client.close();} 
                catch (IOException e) {}
            }
        }
        
    }    
    
    /**
     * Same flow as loadEsafeData, sent to TseTarsQuery, listing the uploaded TSE tars of one day.
     */
    public EsafeBackupList loadEsafeTseTarData(Date date) throws IOException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        
        StationPath stationPath = this.getStationPath();
        String accessToken = this.getXauthPosJwt();
      
        JsonObject json = new JsonObject();
        json.addProperty("customerCd", stationPath.getOwnerCd());
        json.addProperty("siteCd", stationPath.getSiteCd());
        json.addProperty("stationCd", stationPath.getStationCd());
        json.addProperty("day", sdf.format(date));

        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();

        StringEntity entity = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);

        String esafeUrl = this.getProperty("esafe-api-url", "https://backup-portal.example/esafe-das-tg/esafe/api");
        HttpPost request = new HttpPost(esafeUrl + "/TseTarsQuery");

        request.setEntity(entity);
        request.addHeader(new BasicHeader("Authorization", "Bearer " + accessToken));
        
        CloseableHttpClient client = null;
        CloseableHttpResponse response = null;
        EsafeBackupList esafeList = null;

        try {
            client = httpClientBuilder.build();

            response = client.execute(request);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String s = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                
                if (s != null) {
                    s = s.trim();
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z").create();
                    esafeList = gson.fromJson(s, EsafeBackupList.class);
                    
                    return esafeList;
                }
            }
            
            throw new IOException(String.valueOf(response.getStatusLine().getStatusCode()));
                                
        }
        finally {
            if (response != null) {
                try {response.close();} 
                catch (IOException e) {}
            }

            if (client != null) {
                try {client.close();} 
                catch (IOException e) {}
            }
        }


    }    
    
    /**
     * Lists the .tar files in tse-backup-dir/yyyy-MM/dd for the given day; a missing directory
     * gives an empty list. A name whose stamp part fails to parse is reported and skipped. A name
     * without an underscore still gets an entry, with a null date, because parseFileIdFromFilename
     * returns null there instead of throwing. Each entry records the month/day path part that
     * downloadLocalTseTarFile expects.
     */
    public EsafeBackupList loadLocalTseTarData(Date date) throws IOException {

        SimpleDateFormat monthDirectory = new SimpleDateFormat("yyyy-MM");
        SimpleDateFormat dayDirectory = new SimpleDateFormat("dd");

        String filePath = this.getProperty("tse-backup-dir") + 
                        "/" + 
                        monthDirectory.format(date) + 
                        "/" + 
                        dayDirectory.format(date);
        
        EsafeBackupList list = new EsafeBackupList();


        File dir = new File(filePath);

        if (dir.exists()){
            File[] files = dir.listFiles();
            File file = null;
            EsafeEntry entry = null;

            for (int i = 0; i < files.length; i++){
                file = files[i];
                if(file.getName().endsWith(".tar")){

                    try {
                        entry = new EsafeEntry();

                        entry.setDate(this.parseFileIdFromFilename(file.getName()));
                        entry.setName(file.getName());
                        entry.setLocalPathPart(monthDirectory.format(date) + "/" + dayDirectory.format(date));

                        list.addBackup(entry);
                    }
                    catch (Exception ex1) {
                        System.err.println("Die Datei " + file.getName() + " enth\u00e4lt keinen g\u00fcltigen Zeitstempel");
                    }
                }
            }
        }
        else {
            // das verzeichnis ist nicht da
            return list;
        }

        return list;
    }    
    
    

    /**
     * Streams the DownloadBackup answer straight into the responder's stream, typed with the
     * upstream Content-Type; a response without that header throws NullPointerException. Returns
     * null on every path that does not throw, so callers get the data only through the responder.
     */
    public File downloadEsafeBackupFile(IResponder iResponse, String id) throws IOException {
        
        StationPath stationPath = this.getStationPath();
        String accessToken = this.getXauthPosJwt();
    
        JsonObject json = new JsonObject();
        json.addProperty("customerCd", stationPath.getOwnerCd());
        json.addProperty("siteCd", stationPath.getSiteCd());
        json.addProperty("stationCd", stationPath.getStationCd());
        json.addProperty("id", id);
        
        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
        
        StringEntity entity = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);        
                
        String esafeUrl = this.getProperty("esafe-api-url", "https://backup-portal.example/esafe-das-tg/esafe/api");
        HttpPost request = new HttpPost(esafeUrl + "/DownloadBackup");        

        request.setEntity(entity);
        request.addHeader(new BasicHeader("Authorization", "Bearer " + accessToken));

        CloseableHttpClient client = null;
        CloseableHttpResponse response = null;

        try {
            client = httpClientBuilder.build();

            response = client.execute(request);

            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException(String.valueOf(response.getStatusLine().getStatusCode()));
            }
            
            HttpEntity responseEntity = response.getEntity();

            OutputStream out = iResponse.getResponseStream(response.getFirstHeader("Content-Type").getValue());
            responseEntity.writeTo(out);

        }
        finally {
            if (response != null) {
                try {response.close();} 
                catch (IOException e) {}
            }

            if (client != null) {
                try {client.close();} 
                catch (IOException e) {}
            }
        }
        return null;
    }    
    
    /**
     * Same as downloadEsafeBackupFile, sent to DownloadTseTar.
     */
    public File downloadEsafeTseTarFile(IResponder iResponse, String id) throws IOException {
        StationPath stationPath = this.getStationPath();
        String accessToken = this.getXauthPosJwt();
    
        JsonObject json = new JsonObject();
        json.addProperty("customerCd", stationPath.getOwnerCd());
        json.addProperty("siteCd", stationPath.getSiteCd());
        json.addProperty("stationCd", stationPath.getStationCd());
        json.addProperty("id", id);
        
        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
        
        StringEntity entity = new StringEntity(json.toString(), ContentType.APPLICATION_JSON);        
                
        String esafeUrl = this.getProperty("esafe-api-url", "https://backup-portal.example/esafe-das-tg/esafe/api");
        HttpPost request = new HttpPost(esafeUrl + "/DownloadTseTar");        

        request.setEntity(entity);
        request.addHeader(new BasicHeader("Authorization", "Bearer " + accessToken));

        CloseableHttpClient client = null;
        CloseableHttpResponse response = null;

        try {
            client = httpClientBuilder.build();

            response = client.execute(request);

            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException(String.valueOf(response.getStatusLine().getStatusCode()));
            }
            
            HttpEntity responseEntity = response.getEntity();
            OutputStream out = iResponse.getResponseStream(response.getFirstHeader("Content-Type").getValue());
            responseEntity.writeTo(out);

        }
        finally {
            if (response != null) {
                try {response.close();} 
                catch (IOException e) {}
            }

            if (client != null) {
                try {client.close();} 
                catch (IOException e) {}
            }
        }
        return null;
    }    
     
     /**
      * Fetches a TSE tar from the device and stores it under tse-backup-dir/yyyy-MM/dd as tse_
      * plus a millisecond stamp plus .tar, the form parseFileIdFromFilename reads back. An empty
      * marker with .local appended is created before the tar is written. Its name does not end in
      * .tar, so loadLocalTseTarData ignores it and PosBackupTseTarTask reports it as not matching.
      * The whole body is held in memory. An existing marker or a failed write throws
      * TransactException with code 20.
      */
     public void downloadTseTarFile() throws Exception {
        
        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();

        String tseUrl = this.getProperty("tse-url");

        HttpGet request = new HttpGet(tseUrl + "?cmd=tse-download-tar-file");        

        
        SimpleDateFormat monthDirectory = new SimpleDateFormat("yyyy-MM");
        SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
        
        Date now = new Date();
        
        String filePath = this.getProperty("tse-backup-dir") + "/" + monthDirectory.format(now) + "/" + new SimpleDateFormat("dd").format(now);
        File dir = new File(filePath);
        dir.mkdirs();
        
        String filename = "tse_" + fileNameFormat.format(now) + ".tar";
        String filenameLocal = filename + ".local";
        
        File file = new File(dir, filename);
        File fileLocal = new File(dir, filenameLocal);

        CloseableHttpClient client = null;
        CloseableHttpResponse response = null;

        try {
            client = httpClientBuilder.build();

            response = client.execute(request);

            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException(String.valueOf(response.getStatusLine().getStatusCode()));
            }


            try {
                Files.createFile(fileLocal.toPath());
                Files.write(file.toPath(), EntityUtils.toByteArray(response.getEntity()));
            }
            catch (Exception e2) {
                throw new TransactException(20, "tseTarCouldNotBeWritten");
            }
        }
        finally {
            if (response != null) {
                try {response.close();} 
                catch (IOException e) {}
            }

            if (client != null) {
                try {client.close();} 
                catch (IOException e) {}
            }
        }
     }


    
    /**
     * Task that asks the TSE service, via POST /tse/backup, to write a backup tar for one client
     * into a directory. Its TaskInfo is marked feBlocking, which sendUpdate passes on to websocket
     * clients.
     */
    public class PosCreateTseTarTask extends AbstractTask {
        
        String tseClientId;
        String directory;
        String tseUrl;
        String trustUrl;
        
        public PosCreateTseTarTask(String tseClientId, String directory, String tseUrl, String trustUrl) {
            super("PosCreateTseTarTask");
            this.tseClientId = tseClientId;
            this.directory = directory;
            this.tseUrl = tseUrl;
            this.trustUrl = trustUrl;
        }
        
        @Override
        public int getKind() {
            return 10;
        }
        
        
        /**
         * Returns the trimmed body on 200 and null otherwise. HTTP and I/O failures and a missing
         * body send an ERROR notification; a non-200 status returns null without one.
         */
        public String downloadTseTarFile() throws Exception {
            
            try {
                
                String url = this.tseUrl;
                // A blank tse-url counts as unset, and an unset one falls back to trust-url: a
                // tse-url of two spaces and a trust-url T give T/tse/backup.
                if (url != null && url.trim().isEmpty()) {
                    url = null;
                }
                if (url == null) {
                    url = this.trustUrl;
                }

                HttpClient client = new HttpClient();

                PostMethod method = new PostMethod(url + "/tse/backup");

                NameValuePair[] parametersBody = new NameValuePair[2];

                parametersBody[0] = new NameValuePair("clientId", this.tseClientId);
                parametersBody[1] = new NameValuePair("directory", this.directory);

                method.setRequestBody(parametersBody);
                // Zero retries, and requests that were already sent are not retried.
                method.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(0, false));

                int statusCode = client.executeMethod(method);

                if (statusCode != HttpStatus.SC_OK) {
                    return null;
                }

                String s = method.getResponseBodyAsString();
                if (s != null) {
                    s = s.trim();
                    return s;
                }
                this.sendUpdate(NotificationTyp.ERROR, "-Tse Tar Generierung fehlgeschlagen!");
            }
            catch (HttpException httpex) {
                this.sendUpdate(NotificationTyp.ERROR, "-Tse Tar Generierung fehlgeschlagen!");
                httpex.printStackTrace();
            }
            catch (IOException httpex) {
                this.sendUpdate(NotificationTyp.ERROR, "-Tse Tar Generierung fehlgeschlagen!");
                httpex.printStackTrace();
            }
            
            return null;
        }
        
        @Override
        public TaskInfo getTaskInfo() {
            TaskInfo taskInfo = new TaskInfo(this.getTaskIdentifier(), this.getTaskNm());
            taskInfo.setFeBlocking(true);
            return taskInfo;
        }

        @Override
        public void execute() throws Exception {
            try {
                this.downloadTseTarFile();
            }
            catch (Exception ex1) {
                this.sendUpdate(NotificationTyp.ERROR, "-Tse Tar Generierung fehlgeschlagen!");
                ex1.printStackTrace();
            }
        }
    }
    
    /**
     * Both URLs are read from the properties when the task is built, not when it runs.
     */
    private PosCreateTseTarTask createTseTarTask(String tseClientId, String directory) {    
        PosCreateTseTarTask task = new PosCreateTseTarTask(tseClientId, directory, this.getProperty("tse-url"), this.getProperty("trust-url"));
        task.setNotificationTask(this.createPosNotificationTask());
        return task;
    }
    
    public void scheduleCreateTseTarTask(String tseClientId, String directory) throws Exception {
        this.addTask(this.createTseTarTask(tseClientId, directory));
    }
    
    /**
     * Copies a locally stored TSE tar to the responder as application/octet-stream, in chunks of
     * ARBITARY_SIZE bytes. The file is resolved from tse-backup-dir, pathPart and name. If its
     * canonical path lies outside the canonical tse-backup-dir, as with a pathPart of ../other,
     * nothing is written. A missing file also writes nothing, and every path that does not throw
     * returns null.
     */
    public File downloadLocalTseTarFile(IResponder iResponse, String name, String pathPart) throws IOException {

        String filePath = this.getProperty("tse-backup-dir") + "/" + pathPart;

        int ARBITARY_SIZE = 1048;

        File file = new File(filePath, name);

        File baseDir = new File(this.getProperty("tse-backup-dir") + "/");
        if (! file.getCanonicalFile().toPath().startsWith(baseDir.getCanonicalFile().toPath())) {
            return null;
        }

        if(file.exists()) {

            try ( 
                 FileInputStream inStream = new FileInputStream(file);
                 OutputStream out = iResponse.getResponseStream("application/octet-stream")) {

                byte[] buffer = new byte[ARBITARY_SIZE];
                int numBytesRead;
                while ((numBytesRead = inStream.read(buffer)) > 0) {
                    out.write(buffer, 0, numBytesRead);
                }
            }
        }
        
        return null;
    }
    
    public File downloadEsafe(String restRequest, String jsonParams) {
        return null;
    }    
    
    /**
     * The backup task that init and scheduleXMLBackup queue through
     * createBackupByXMLStructureTask. After the XML backup it uploads the config files, then the
     * backup itself. Each upload catches its own IOException, so a failed config upload does not
     * stop the backup upload; failures are printed but not notified.
     */
    public class PosBackupEsafeTask extends HttpObjCacheServlet.BackupByXMLStructureTask {

        public PosBackupEsafeTask() {
            super();
        }
        
        @Override
        protected String getFileName() {
            return getIntProperty("tenant-no", 0) + "_" + getProperty("pos-cd") + super.getFileName();
        }

        @Override
        protected Catalog getCatalog(Connection c) {
            JdbcCatalog jdbcCatalog = new JdbcCatalog();
            try {
                return jdbcCatalog.load(c, Catalog.DERBY, "pos_db");
            }
            catch (Exception ex1) {
                ex1.printStackTrace();
            }    
            return null;
        }
        
        @Override
        protected void transferBackup(File f) {
            try {
                Servlet.this.uploadEsafeConfigs();
            }
            catch (IOException ioex) {
                ioex.printStackTrace();
            }
            
            
            try {
                Servlet.this.uploadEsafe(f);
            } 
            catch (IOException ioex) {
                ioex.printStackTrace();
            }
            
        }
    }
    
    
    /**
     * Uploads every TSE tar under tse-backup-dir whose name stamp is later than the newest one
     * already in eSafe. It then copies each file to localTseBackupDir when that is set.
     */
    public class PosBackupTseTarTask extends AbstractTask {
        private String tseBackupDir;
        private String localTseBackupDir;
        
        
        public PosBackupTseTarTask(String tseBackupDir, String localTseBackupDir) {
            super("PosBackupTseTarTask");
            this.tseBackupDir = tseBackupDir;
            this.localTseBackupDir = localTseBackupDir;
        }
        
        /**
         * Null when the lookup fails, returns nothing or has no fileTs; readFilesForBackup then
         * treats every well-named file as new.
         */
        private Date getLastEsafeFileId() {
            Date id = null;

            try {
                EsafeEntry lastEsafeEntry = Servlet.this.loadEsafeTseLastId();

                if (lastEsafeEntry != null && lastEsafeEntry.getFileTs() != null) {
                    id = new Date(lastEsafeEntry.getFileTs().longValue());
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            System.err.println("LastFileId: " + id);
            return id;
        }         

        
        private List<File> readFilesForBackup() {
            File dir = new File(this.tseBackupDir);
            List<File> files = new ArrayList<>();
            
            if (dir.exists()) {
                Date lastFileId = this.getLastEsafeFileId();
                files = this.doListing(dir, files, lastFileId);
            }
            
            return files; 
        }
        
        /**
         * Walks dirName recursively, appending to files and returning it. Hidden directories are
         * skipped, and since isDirNew returns true, every other subdirectory is entered. A file is
         * taken when its stamp is strictly after lastFileId: with lastFileId at stamp S, a file
         * stamped S is skipped and one stamped a millisecond later is taken.
         */
        private List<File> doListing( File dirName, List<File> files, Date lastFileId) {
            
            for (File file : dirName.listFiles()) {
                if (file.isFile()){
                    
                    try {
                        Date fileTimeId = Servlet.this.parseFileIdFromFilename(file.getName());
                        // Null means the name has no underscore-separated stamp or an extension
                        // other than tar, as with the .local markers downloadTseTarFile leaves.
                        if (fileTimeId == null) {
                            // Datei ist nicht timestamp-konform -> ignorieren
                            System.err.println("die Datei : " + file.getPath() + " entspricht nicht dem TSE-Backup-Datei Format. Sie wird ignoriert.");
                        }
                        else {                            
                            if (lastFileId == null || fileTimeId.after(lastFileId)) {
                                files.add(file);
                                System.err.println("die Datei : " + file.getPath() + " muss hochgeladen werden.");
                            }
                            else {
                                // Datei schon hochgeladen -> ignorieren
                                System.err.println("die Datei : " + file.getPath() + " ist schon hochgeladen. Sie wird ignoriert.");
                            }
                        }
                    }
                    catch (ParseException pex) {
                        // Datei ist nicht timestamp-konform -> ignorieren
                        System.err.println("die Datei : " + file.getPath() + " enth\u00e4lt nicht den korrekten TSE-Backup-Datei Zeitstempel. Sie wird ignoriert.");
                    }
                } 
                else if (file.isDirectory() && ! file.isHidden()){
                    if (this.isDirNew(file, lastFileId)){
                        files =  this.doListing(file, files, lastFileId);
                    }
                    else {
                        System.err.println("der Ordner : " + file.getPath() + " ist zu alt");
                    }

                }
            }
            
            return files;
        }
        
        private boolean isDirNew(File dirFile, Date lasFileId) {
                                
                return true;
        }
            
    
        /**
         * The upload and the local copy are independent: transferBackup handles its own
         * IOException, so the copy runs even when the upload failed. The copy goes flat into
         * localTseBackupDir under the file name, dropping the month/day folders and replacing any
         * existing file of that name.
         */
        private void handleLocalFile(File fileToCopy) {
            try {
                if (fileToCopy.exists()) {
                    this.transferBackup(fileToCopy);
                }
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
            
            if (localTseBackupDir != null && ! localTseBackupDir.trim().isEmpty()) {
                try {
                    Path copied = Paths.get(this.localTseBackupDir + "/" + fileToCopy.getName());
                    Path originalPath = fileToCopy.toPath();
                    Files.copy(originalPath, copied, StandardCopyOption.REPLACE_EXISTING);
                }
                catch (Exception ex) {
                    this.sendUpdate(NotificationTyp.ERROR, "-Tse Backup fehlgeschlagen!");
                    ex.printStackTrace();
                }
            }
            
        }
        
        
        
        /**
         * The body returned by uploadEsafeTseTar is discarded, and a name that method rejects
         * returns null without a notification.
         */
        private void transferBackup(File f) {
            try {
                Servlet.this.uploadEsafeTseTar(f);
            }
            catch (IOException ioex) {
                this.sendUpdate(NotificationTyp.ERROR, "-Tse Backup fehlgeschlagen!");
                ioex.printStackTrace();
            }

        }

        @Override
        public int getKind() {
            return 9;
        }

        /**
         * File collection runs outside the try, so an error while listing propagates to the
         * scheduler; errors for a single file are handled in handleLocalFile.
         */
        @Override
        public void execute() throws Exception {
            
            List<File> localFiles = this.readFilesForBackup();
            
            try {
                for (File file : localFiles) {
                    this.handleLocalFile(file);
                }
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }
    
    /**
     * Extracts the stamp from names of the form prefix_stamp.tar, matching the extension
     * case-insensitively. It returns null for a null name, a name without a dot or whose last dot
     * is its first character, another extension, or no underscore. An unparsable stamp throws
     * ParseException. Only the second underscore-separated part is parsed: tse_<stamp>.tar works,
     * while 1_K1_<stamp>.tar parses K1 and throws.
     */
    public Date parseFileIdFromFilename(String filename) throws ParseException {
        
        if (filename == null) {
            return null;
        }
        
        int p = filename.lastIndexOf(".");
        if (p <= 0) {
            return null;
        }
        
        String name = filename.substring(0, p);
        String e = filename.substring(p + 1);
        
        if (! e.equalsIgnoreCase("tar")) {
            return null;
        }
        
        name = name.replace('_', '\t');        
        
        String[] parts = name.split("\t");
        if (parts.length > 1) {
            return sdf_tseFileTimeId.parse(parts[1]);
        }
        
        return null;
    }
    
    /**
     * Immediate XML backup whose only change is reading the catalog from the live pos_db schema;
     * it returns null when that fails.
     */
    public class PosImmediateBackupByXMLStructureTask extends HttpObjCacheServlet.ImmediateBackupByXMLStructureTask {

        public PosImmediateBackupByXMLStructureTask(PrintWriter w, String fileName) {
            super(w, fileName);
        }
        
        
        @Override
        protected Catalog getCatalog(Connection c) {
            JdbcCatalog jdbcCatalog = new JdbcCatalog();
            try {
                return jdbcCatalog.load(c, Catalog.DERBY, "pos_db");
            }
            catch (Exception ex1) {
                ex1.printStackTrace();
            }    
            return null;
        }
        
    }
    
    /**
     * Every scheduled XML backup is a PosBackupEsafeTask with its own websocket notification task.
     */
    public HttpObjCacheServlet.BackupByXMLStructureTask createBackupByXMLStructureTask() {
        
        PosBackupEsafeTask task = new PosBackupEsafeTask();
        task.setNotificationTask(new PosNotificationTask(this));
        return task;
    }

    /**
     * Reads tse-backup-dir now; localTseTarPath may be null or blank, which skips the local copy.
     */
    public PosBackupTseTarTask createBackupTseTarTask(String localTseTarPath) {
        PosBackupTseTarTask task = new PosBackupTseTarTask(this.getProperty("tse-backup-dir"), localTseTarPath);
        task.setNotificationTask(this.createPosNotificationTask());
        return task;
    }    
    
    public HttpObjCacheServlet.ImmediateBackupByXMLStructureTask createImmediateBackupByXMLStructureTask(PrintWriter w, String fileName) {
        return new PosImmediateBackupByXMLStructureTask(w, fileName);
    }

    public BackupByDerbyFreezeTask createBackupByDerbyFreezeTask() {
        return new PosBackupByDerbyFreezeTask();
    }
    
    /**
     * The user name agent is checked against a constant in the code and gets user id 0. Any other
     * name is looked up in the users table by name and password and gets user id 1. A mismatch
     * returns null, SQL and naming errors become TransactException, and a null userName throws
     * NullPointerException.
     */
    protected LoginInfo authenticate(Integer userType, String userName, String password, String computerName) throws TransactException {        
        if (userName.equals("agent")) {
            if (password.equals("<agent-password>")) {    
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.setUserId(new Integer(0));
                loginInfo.setUserNm("agent");
                return loginInfo;
            }
            else {
                return null;
            }
        }
    
    
        Connection c = null;
        PreparedStatement ps = null;        
        ResultSet r = null ;
        try {
            c = this.getConnection(getProperty("datasource-name"));
            ps = c.prepareStatement("select login_nm from users where login_nm=? and password=?");
            ps.setString(1, userName);
            ps.setString(2, password);
            r = ps.executeQuery();
            if (r.next()) {
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.setUserId(new Integer(1));
                loginInfo.setUserNm(r.getString(1));
                return loginInfo;
            }
            else {
                return null;
            }
        }
        catch (SQLException ex1) {
            throw new TransactException(ex1);
        }
        catch (NamingException ex1) {
            throw new TransactException(ex1);
        }
        finally {
            this.close(r);
            this.close(ps);
            this.closeConnection(c);
        }
    }
    
    /**
     * Returns the same fixed login info for any arguments, without checking them.
     */
    protected LoginInfo Xauthenticate(Integer userType, String userName, String password, String computerName) throws TransactException {
        
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setUserId(new Integer(1));
        loginInfo.setUserNm("DEV");
        return loginInfo;

    }

    /**
     * Runs one SQL statement and closes the statement even when execution fails; the connection
     * stays with the caller.
     */
    protected void execSQL(Connection c, String sql) throws SQLException {
        Statement s = null;
        try {
            s = c.createStatement();        
            s.execute(sql);
        }
        finally {
            this.close(s);
        }            
    }
    
    
    /**
     * Does nothing, so XML requests dispatched here get no response body from this class.
     */
    @Override
    protected void processXMLRequest(HttpServletRequest request, XMLData xmlData, HttpServletResponse response) throws IOException {
    }

    /**
     * Monitor that lets only one reset=backup request run backupDatabase at a time.
     */
    private Object backupRestoreSemaphore = new Object();
    
    /**
     * Outcome of checkTrustDeviceGER: code -1 when the device gave no usable status, -2 when the
     * certificate has expired, 0 otherwise. expirationDate is set only when the certificate ends
     * within 90 days or has already ended.
     */
    class TseCeckResult {
        int code;
        String expirationDate;        
    }
    
    /**
     * Queries /tse/status with a 1,000 ms connect timeout, a 5,000 ms socket timeout and no
     * retries. A non-200 status, a missing body or a missing serialNumber give code -1. A serial
     * that differs from tseSerialNumber queues StoreTseToDB before the expiry check. A body that
     * is not a JSON object, or lacks certificateExpirationDate, throws, and the caller then
     * reports the device as invalid. An unparsable date is printed and gives code 0 without a
     * date.
     */
    private TseCeckResult checkTrustDeviceGER(String tseurl) throws IOException {
        
        TseCeckResult tseCheckResult = new TseCeckResult();
                
        HttpClient client = new HttpClient();        
        client.getParams().setParameter("http.socket.timeout", new Integer(5000));
        client.getParams().setParameter("http.connection.timeout", new Integer(1000));
        client.getParams().setParameter("http.connection-manager.timeout", new Long(1000));
        GetMethod method = new GetMethod(tseurl + "/tse/status");                
        method.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(0, false));

        int statusCode = client.executeMethod(method);        
        if (statusCode != HttpStatus.SC_OK) {
            tseCheckResult.code = -1;
            return tseCheckResult;
        }
        String s = method.getResponseBodyAsString();           
        if (s == null) {
            tseCheckResult.code = -1;
            return tseCheckResult;
        }
                
        s = s.trim();
        
        JsonObject jsonObject = new JsonParser().parse(s).getAsJsonObject();
        
        if (jsonObject.get("serialNumber") == null) {
            tseCheckResult.code = -1;
            return tseCheckResult;
        }
        
        String serialNo = jsonObject.get("serialNumber").getAsString();            
        if (serialNo == null) {
            tseCheckResult.code = -1;
            return tseCheckResult;
        }
        
            if (! serialNo.equals(this.tseSerialNumber)) {
                this.posTaskScheduler.addTask(new StoreTseToDB("StoreTseDataToDB"));
            }
            SimpleDateFormat tseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.GERMAN);
            tseFormat.setTimeZone(TimeZone.getTimeZone("UTC"));            
       
          String expirationDateString = jsonObject.get("certificateExpirationDate").getAsString();
            
          if (expirationDateString != null) {
              // Wenn das Zertifikat noch maximal 3 Monate gueltig ist, dann muss eine Warnung ausgegeben werden
              try {
                  Date expDate = tseFormat.parse(expirationDateString);
                  Date now = new Date();
                  
                  // The window is 1000 * 60 * 60 * 24 * 3 * 30 = 7,776,000,000 ms, that is 90
                  // days; the long literal keeps the product from overflowing int, whose maximum
                  // is 2,147,483,647. With 100 days left nothing is reported. With 10 days left
                  // the result is code 0 plus the date, and after expiry code -2 plus the date.
                  if (now.getTime() > expDate.getTime() - (1000l * 60 * 60 * 24 * 3 * 30)) {
                      tseCheckResult.code = 0;
                      if (expDate.getTime() < now.getTime()) {
                          // expired
                          tseCheckResult.code = -2;
                      }
                      tseCheckResult.expirationDate = realIsoF.format(expDate);
                      return tseCheckResult;
                  }
              }
              catch (ParseException pex) {
                  pex.printStackTrace();
              }
          }
                        
          tseCheckResult.code = 0;
          return tseCheckResult;
    }
    
    /**
     * Shared UTC formatter for the expiration date sent to clients; the static block sets its zone
     * once, when the class loads.
     */
    static protected SimpleDateFormat realIsoF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    static {
      realIsoF.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
   
    /**
     * Boolean variant of the status check: true when /tse/status answers 200 with a serialNumber.
     * A body without serialNumber throws NullPointerException instead of returning false.
     */
    private boolean checkTrustDeviceGER_(String tseurl) throws IOException {
        
        HttpClient client = new HttpClient();
        client.getParams().setParameter("http.socket.timeout", new Integer(5000));
        client.getParams().setParameter("http.connection.timeout", new Integer(1000));
        client.getParams().setParameter("http.connection-manager.timeout", new Long(1000));
        
        
        GetMethod method = new GetMethod(tseurl + "/tse/status");
                
        method.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(0, false));

        
        int statusCode = client.executeMethod(method);        
        if (statusCode != HttpStatus.SC_OK) {
            return false;
        }
        String s = method.getResponseBodyAsString();           
        if (s == null) {
            return false;
        }
                
        s = s.trim();
        
        JsonObject jsonObject = new JsonParser().parse(s).getAsJsonObject();
        
        String serialNo = jsonObject.get("serialNumber").getAsString();            
        if (serialNo == null) {
            return false;
        }
        
        return true;
    }
    
    /**
     * GETs the trust URL with cmd=cert and returns the trimmed body, or - for a non-200 status or
     * a missing body; checkSecurityDevice counts - as an invalid device. It uses the same timeouts
     * as checkTrustDeviceGER.
     */
    private String checkTrustDevice(String trustUrl) throws ClientProtocolException, IOException {
        
        HttpClient client = new HttpClient();
        client.getParams().setParameter("http.socket.timeout", new Integer(5000));
        client.getParams().setParameter("http.connection.timeout", new Integer(1000));
        client.getParams().setParameter("http.connection-manager.timeout", new Long(1000));
        
        
        GetMethod method = new GetMethod(trustUrl + "?cmd=cert");
                
        method.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(0, false));

        
        int statusCode = client.executeMethod(method);        
        if (statusCode != HttpStatus.SC_OK) {
            System.err.println("checkTrustDevice: statusCode != 200 ");
            return "-";
        }
        String s = method.getResponseBodyAsString();           
        if (s == null) {
            System.err.println("checkTrustDevice: response is null ");
            return "-";
        }
                
        return s.trim();
    }
    
    /**
     * HttpURLConnection variant. It joins the non-blank lines of the certificate answer without
     * separators and returns - as soon as a line is exactly -. A non-200 status gives null.
     */
    private String checkTrustDeviceOld(String trustUrl) throws ClientProtocolException, IOException {
        
        String cert = "";
        
        URL certUrl = new URL(trustUrl + "?cmd=cert");
        
        HttpURLConnection urlConnection = (HttpURLConnection) certUrl.openConnection();
          
        urlConnection.setRequestMethod("GET");


        if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }

        BufferedReader httpResponseReader = null;
        httpResponseReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

        String lineRead;
        while ((lineRead = httpResponseReader.readLine()) != null) {
            if (! lineRead.trim().isEmpty()) {
                if (lineRead.equals("-")) {
                    return lineRead;
                }
                cert += lineRead;
            }
        }
        return cert;
    }

    
    /**
     * Registers key replacements for tenant_no, pos_cd, company_no, department_no and
     * businessunit_no from the properties, defaulting each number to 1 and pos_cd to the string 1.
     */
    private void addRestoreKeys(RestoreByXMLStructure restoreByXMLStructure) {
        restoreByXMLStructure.addKeyReplacement("tenant_no", new Integer(getIntProperty("tenant-no", 1)));
        restoreByXMLStructure.addKeyReplacement("pos_cd", getProperty("pos-cd", "1"));
        restoreByXMLStructure.addKeyReplacement("company_no", new Integer(getIntProperty("company-no", 1)));
        restoreByXMLStructure.addKeyReplacement("department_no", new Integer(getIntProperty("department-no", 1)));
        restoreByXMLStructure.addKeyReplacement("businessunit_no", new Integer(getIntProperty("businessunit-no", 1)));
    }

    /**
     * Dispatch order: the reset parameter first, then cmd=updateStatus and
     * cmd=checkSecurityDevice, then the XML request handler, and finally the inherited service.
     * reset=backup writes the backup to the response under backupRestoreSemaphore, and without a
     * name returns an empty response. reset=restore only prints a refusal, and any other reset
     * value falls through to the cmd checks.
     */
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String cmd = request.getParameter("cmd");
        
        String rc = request.getParameter("reset");
        if (rc != null) {
            if (rc.equals("backup")) {
                String fn = request.getParameter("name");
                if (fn != null) {
                    synchronized (this.backupRestoreSemaphore) {
                        Connection c = null;
                        try {
                            this.backupDatabase(response.getWriter(), fn);
                        }
                        finally {
                            this.closeConnection(c);
                        }
                    }
                }
                return;
            }
            else if (rc.equals("restore")) {
                
                PrintWriter w = response.getWriter();
                
                
                w.println("Online restore not possible anymore. Please use db-tool without active Tomcat Server.");        
                w.flush();        
                
                return;
            }
        }

        // Relays the update check of a fixed local launcher endpoint. A 200 body is decoded as
        // ISO-8859-1 and written unchanged; a non-200 status or a missing entity answers 500. A
        // connection failure propagates out of service as IOException.
        if (cmd != null && cmd.equals("updateStatus")) {
            
            HttpClientBuilder builder = HttpClientBuilder.create();
            HttpGet method = new HttpGet("http://localhost:9980/launcher-service/rest/mibetix/update/pos/check");

            method.addHeader("Connection", "close");
            method.addHeader("Cache-Control", "no-cache");
            method.addHeader("Accept", ContentType.APPLICATION_JSON.getMimeType());

            CloseableHttpClient client = null;
            CloseableHttpResponse httpResponse = null;

            try {
                client = builder.build();

                httpResponse = client.execute(method);

                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    
                    HttpEntity entity = httpResponse.getEntity();
                    if (entity != null) {
                        String json = EntityUtils.toString(entity, StandardCharsets.ISO_8859_1);
                        EntityUtils.consumeQuietly(entity);
                        PrintWriter w = response.getWriter();
                        w.println(json);
                        w.flush();
                        return;                        
                    }
                    else {
                        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                        return;                        
                    }                    
                }
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);                
            }
            finally {
                try {
                    if (httpResponse != null) {
                        httpResponse.close();
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    if (client != null) {
                        client.close();
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }            
            
            return;
        }
            
        
        // isValid starts true, so with neither tse-url nor trust-url set the answer is just
        // isValid true. The TSE check sets it from the code: 0 is valid, -2 is valid but adds
        // expired, -1 is invalid, and expirationDate is added when present. The trust check can
        // only turn it false, and any exception makes it false.
        if (cmd != null && cmd.equals("checkSecurityDevice")) {
        
            JsonObject result = new JsonObject();            
            result.addProperty("isValid", true);

            try {
                String tseurl = this.getProperty("tse-url");
                if (tseurl != null && ! tseurl.trim().isEmpty()) {
                    TseCeckResult tseCheckResult = this.checkTrustDeviceGER(tseurl);
                    
                    boolean isValid = false;
                    if (tseCheckResult != null) {
                    
                        if (tseCheckResult.expirationDate != null) {
                            result.addProperty("expirationDate", tseCheckResult.expirationDate);
                        }
                        
                        if (tseCheckResult.code == 0) {
                            isValid = true;
                        }
                        if (tseCheckResult.code == -2) {
                            result.addProperty("expired", true);                            
                            isValid=true;
                        }
                    }
                    result.addProperty("isValid", isValid);  
                    
                }
                String trusturl = this.getProperty("trust-url");
                if (trusturl != null && ! trusturl.trim().isEmpty()) {
                    String resultString = this.checkTrustDevice(trusturl);
                    if (resultString == null || resultString.equals("-")) {
                        result.addProperty("isValid", false);                
                    }
                }
            }
            catch (Exception ex) {
                System.err.println("checkSecurityDevice EX: " + ex);
                result.addProperty("isValid", false);
            }

            PrintWriter w = response.getWriter();
            w.println(result);
            w.flush();
            return;
        }
            
        if (this.serviceXMLRequest(request, response)) {
            return;
        }
        super.service(request, response);
    }
            
    /**
     * Shuts down the scheduler, rating engine, websocket manager, pay thread and lock in that
     * order, clearing each field so a second call skips it and late websocket callbacks see null.
     * The WSManager is removed as transaction listener before it is shut down, and super.destroy
     * runs last.
     */
    @Override
    public void destroy() {
        if (this.posTaskScheduler != null) {
            this.posTaskScheduler.shutDown();
            this.posTaskScheduler = null;
        }
        if (this.ratingEngine != null) {
            this.ratingEngine.shutDown();
            this.ratingEngine = null;
        }
        if (this.wsManager != null) {
            super.removeTransactionListener(this.wsManager);
            this.wsManager.shutdown();
            this.wsManager = null;
        }
        if (this.payThread != null) {
            this.payThread.shutdown();
            this.payThread = null;
        }
        if (this.bonLock != null) {
            this.bonLock.cleanup();
            this.bonLock = null;
        }
        super.destroy();
    }    
    
    @Override
    public void init() throws ServletException {
        super.init();
    }

    /**
     * Each response gets its own responder, bound to this servlet.
     */
    @Override
    public AbstractHttpObjJsonServletResponder getServletResponder(HttpServletResponse response) {
        return new HttpObjJsonServletResponder(response);        
    }

    /**
     * Per-response view of this servlet for transactions. Through its provider interfaces it
     * exposes the cache, rating engine, permission check, tasks, backups, TSE status, booking
     * access and sales-invoice lock, almost all by delegating to the outer servlet.
     */
    protected class HttpObjJsonServletResponder extends AbstractHttpObjJsonServletResponder implements IRatingEngineProvider, ICheckRights, ITaskProvider, IBackupScheduler, ICRSSessionProvider, ISalesInvLockProvider, ITseStatusProvider, IGuardProvider {

        private static final long serialVersionUID = 1L;

        public HttpObjJsonServletResponder(HttpServletResponse response) {
            super(Servlet.this, response);
        }
        
        @Override
        public Cache getCache() {
            return Servlet.this.getCache();
        }

        @Override
        public PosRatingEngine getRatingEngine() {
            return Servlet.this.getRatingEngine();
        }

        /**
         * Runs TCheckPermissions as an agent transaction, with tenant and company defaulting to 0,
         * and returns the page config it produces.
         */
        @Override
        public PageConfig checkRights(String pagename, PageConfig pageConfig, net.rl.obj.json.transaction.Session jsSession) throws TransactException {
            
            TCheckPermissions tCheckPermissions = new TCheckPermissions();
            tCheckPermissions.setJsSession(jsSession);
            tCheckPermissions.setPageConfig(pageConfig);
            tCheckPermissions.setPageName(pagename);
            tCheckPermissions.setTenantNo(getIntProperty("tenant-no", 0));
            tCheckPermissions.setCompanyNo(getIntProperty("company-no", 0));
            tCheckPermissions.setPosCd(getProperty("pos-cd"));
            
            return (PageConfig) executeAgent(tCheckPermissions);
        }
        
        @Override
        public void addTask(ITask task) throws Exception {
            Servlet.this.addTask(task);
        }
        
        @Override
        public Vector<TaskInfo> getTaskStatusList() throws Exception {
            return Servlet.this.getTaskStatusList();
        }

        /**
         * Queues the same kind of PosBackupEsafeTask that init queues.
         */
        @Override
        public void scheduleXMLBackup() throws Exception {
            this.addTask(Servlet.this.createBackupByXMLStructureTask()); 
        }
        
        @Override
        public EsafeBackupList loadBackupList(Date date) throws Exception {
            return Servlet.this.loadEsafeData(date);
        }

        @Override
        public void loadBackupFile(IResponder response, String fileId) throws Exception {
            Servlet.this.downloadEsafeBackupFile(response, fileId);
        }

        @Override
        public EsafeBackupList loadEsafeTseTarList(Date date) throws Exception{
            return Servlet.this.loadEsafeTseTarData(date);
        }

        @Override
        public void loadEsafeTseTarFile(IResponder response, String fileId) throws Exception {
            Servlet.this.downloadEsafeTseTarFile(response, fileId);
        }

        @Override
        public void loadTseTarFile() throws Exception {
            Servlet.this.downloadTseTarFile();
        }

        @Override
        public void loadLocalTseTarFile(IResponder response, String filename, String pathPart) throws Exception {
            Servlet.this.downloadLocalTseTarFile(response, filename, pathPart);
        }
        
        @Override
        public EsafeBackupList loadLocalTseTarList(Date date) throws Exception{
            return Servlet.this.loadLocalTseTarData(date);
        }

        /**
         * localTseTarPath becomes the task's optional local copy target.
         */
        @Override
        public void scheduleTseTarBackup(String localTseTarPath) throws Exception{            
            this.addTask(Servlet.this.createBackupTseTarTask(localTseTarPath));
        }
                
        @Override
        public ISalesInvLockHandler getSalesInvLockHandler() {
            return Servlet.this.bonLock;
        }
        
        public BookClient getBookClient() {
            return Servlet.this.bookClient;
        }
        
        /**
         * Reads the booking settings through this responder before validating or renewing the
         * shared JWT.
         */
        public String getBookJWT() {
            return Servlet.this.getBookPosJwt(this);
        }

        @Override
        public TseStatus loadTseStatus() throws Exception {
            return Servlet.this.getTseData();
        }
        
        /**
         * An empty pdfpub-url is reported as null, the same as an unset one.
         */
        @Override
        public String getPdfPubUrl() {
            String u = Servlet.this.getProperty("pdfpub-url");
            return (u != null ? (u.isEmpty() ? null : u) : u);
        }
        
        /**
         * I/O errors give null, but a malformed id still throws IllegalArgumentException from
         * UUID.fromString.
         */
        @Override
        public String getPosUid() {
            try {
                UUID uuid = Servlet.this.getUniqueId();                
                return (uuid == null ? null : uuid.toString());                
            }
            catch (IOException ex) {
                return null;
            }
        }

        @Override
        public String getCustomerCd() {
            return Servlet.this.getProperty("esafe-owner-cd");
        }

        @Override
        public String getSiteCd() {
            return Servlet.this.getProperty("esafe-site-cd");
        }

        @Override
        public String getStationCd() {
            return Servlet.this.getProperty("esafe-station-cd");
        }

        /**
         * Defaults to 1, like the database tasks, while checkRights defaults tenant to 0.
         */
        @Override
        public Integer getTenantNo() {
            return Servlet.this.getIntProperty("tenant-no", 1);
        }

        @Override
        public String getPosCd() {
            return Servlet.this.getProperty("pos-cd");
        }
    }

    /**
     * Used by PosNotificationTask and the BonLock to push text over the websocket through the
     * WSManager. A null message or a missing manager throws TransactException with code 20, which
     * the notification task prints.
     */
    public void sendWSMessage(String message) throws Exception {
        if (message == null) {
            throw new TransactException(20, "message is null");
        }
        
        if (this.wsManager != null) {
            this.wsManager.send(message);
        }
        else {
            throw new TransactException(20, "no WebsocketManager");
        }
    }
    

    /**
     * Checks name and password against the users table. On a match the session gets id 1, the
     * login name in both name fields, the stored password and webSocketUri (empty when unset); no
     * match returns null.
     */
    protected net.rl.obj.json.transaction.Session authenticate(String userName, String password) throws Exception {
        Connection c = null;
        PreparedStatement ps = null;        
        ResultSet r = null ;
        try {
            c = this.getConnection(this.getProperty("datasource-name"));
            ps = c.prepareStatement("select login_nm, password from users where login_nm=? and password=?");
            ps.setString(1, userName);
            ps.setString(2, password);
            r = ps.executeQuery();
            if (r.next()) {               
                 net.rl.obj.json.transaction.Session session = new net.rl.obj.json.transaction.Session(new Integer(1), r.getString(1), r.getString(1), r.getString(2)); 
                 
                 session.setPlanetWsUri(this.getProperty("webSocketUri", ""));
                 
                 return session;  
            }
            else {
                return null;
            }
        }
        catch (SQLException ex1) {
            throw new TransactException(ex1);
        }
        catch (NamingException ex1) {
            throw new TransactException(ex1);
        }
        finally {
            this.close(r);
            this.close(ps);
            this.closeConnection(c);
        }
    }
    
    
    /**
     * Keeps one booking JWT in bookPosJwt, shared with the other overload. Settings are loaded
     * through the responder first, and if that fails null is returned even when a token is cached.
     * Without a token it logs in; with one it calls /api/pos/checkJWT and logs in again only when
     * that throws IOException. A failed login stores null, so the next call tries again.
     */
    public String getBookPosJwt(IResponder response) {
 
        CRSBookSettings crsSettings = new CRSBookSettings();
        
        try {            
            try { 
                crsSettings.getSettings(response);
            }
            catch (TransactException tex) {
                tex.printStackTrace();
                return null;
            }            
            
            
            if (this.bookPosJwt == null) {
                this.bookPosJwt = this.requestBookPosLogin(crsSettings);
            }
            else {
                try {
                    this.bookClient.sendRequest(this.bookPosJwt, "/api/pos/checkJWT", "");
                }
                catch (IOException e1) {
                    this.bookPosJwt = this.requestBookPosLogin(crsSettings);
                }                
            }
        }
        catch (IOException e) {                
            e.printStackTrace();
        }
        
        return this.bookPosJwt;
    }    
    

    /**
     * Same caching as the responder overload, but the settings come from client and saloon number
     * plus book-pos-url. Because the token field is shared, a cached token is reused for any
     * client and saloon as long as checkJWT accepts it.
     */
    public String getBookPosJwt(Integer clientId, Integer saloonNo) {

        CRSBookSettings crsSettings = new CRSBookSettings();
        
        try {            
            
            crsSettings.getSettings(clientId, saloonNo, this.getProperty("book-pos-url"));
            
            if (this.bookPosJwt == null) {
                this.bookPosJwt = this.requestBookPosLogin(crsSettings);
            }
            else {
                try {
                    this.bookClient.sendRequest(this.bookPosJwt, "/api/pos/checkJWT", "");
                }
                catch (IOException e1) {
                    this.bookPosJwt = this.requestBookPosLogin(crsSettings);
                }                
            }
        }
        catch (IOException e) {                
            e.printStackTrace();
        }
        
        return this.bookPosJwt;
    }    
    
    /* kann ueberschrieben werden wenn man es braucht */
    public String getCRSSessionString(Integer clientId, Integer saloonNo, String url) {
        return null;
    }
    
    /**
     * Returns null without settings; otherwise returns the bookClient login result for the
     * settings' client id, user and password.
     */
    private String requestBookPosLogin(CRSBookSettings crsSettings) 
    throws IOException {   
        
        String jwt = null;
        
        if (crsSettings != null) {
            try {
                jwt = this.bookClient.login(crsSettings.getClientId(), crsSettings.getUser_id(), crsSettings.getPassword());                
            }
            catch (Exception e) {
                // AUTHENTICATION FAILED: wird einfach ignoriert
                e.printStackTrace();
                return null;
            }
        }
        
        return jwt;
    }    

    public PosRatingEngine getRatingEngine() {
        return this.ratingEngine;
    }

    /**
     * Like the two-argument authenticate, but also records terminal and drawer in the session.
     */
    protected net.rl.obj.json.transaction.Session authenticate(String userName, String password, String terminalCd, Integer drawerNo) throws Exception {    
        Connection c = null;
        PreparedStatement ps = null;        
        ResultSet r = null ;
        try {
            c = this.getConnection(this.getProperty("datasource-name"));
            ps = c.prepareStatement("select login_nm, password from users where login_nm=? and password=?");
            ps.setString(1, userName);
            ps.setString(2, password);
            r = ps.executeQuery();
            if (r.next()) {               
                 net.rl.obj.json.transaction.Session session = new net.rl.obj.json.transaction.Session(new Integer(1), r.getString(1), r.getString(1), r.getString(2)); 
                 session.setTerminalCd(terminalCd);
                 session.setDrawerNo(drawerNo);
                 session.setPlanetWsUri(this.getProperty("webSocketUri", ""));                 
                 return session;  
            }
            else {
                return null;
            }
        }
        catch (SQLException ex1) {
            throw new TransactException(ex1);
        }
        catch (NamingException ex1) {
            throw new TransactException(ex1);
        }
        finally {
            this.close(r);
            this.close(ps);
            this.closeConnection(c);
        }
    }        

    /**
     * Verifies only employee number and pincode against the employees table; userName and password
     * are copied into the session unchecked. A non-blank nickname wins, so a nickname of spaces
     * falls back to employee_nm. A null id throws NullPointerException when it is unboxed for
     * setInt.
     */
    protected net.rl.obj.json.transaction.Session authenticate(String userName, String password, Integer id, String pin, String terminalCd, Integer drawerNo) throws Exception {
        Connection c = null;
        PreparedStatement ps = null;        
        ResultSet r = null ;
        try {
            c = this.getConnection(this.getProperty("datasource-name"));
            ps = c.prepareStatement("select employee_no, pincode, company_no, employee_nm ,employee_nick_nm from employees where employee_no=? and pincode=? ");
            ps.setInt(1, id);
            ps.setString(2, pin);
            r = ps.executeQuery();
            if (r.next()) {
                 net.rl.obj.json.transaction.Session session = new net.rl.obj.json.transaction.Session(new Integer(1), userName, userName, password, new Integer(r.getInt(1)), r.getString(2)); 
                 String name = r.getString(5);
                 if (name == null || name.trim().isEmpty()) {
                     name = r.getString(4);
                 }
                 session.setCompanyNo(new Integer(r.getInt(3)));
                 session.setEmployeeNm(name);
                 session.setTerminalCd(terminalCd);
                 session.setDrawerNo(drawerNo);
                 session.setPlanetWsUri(this.getProperty("webSocketUri", ""));
                 
                 return session;                 
            }
            else {
                return null;
            }
        }
        catch (SQLException ex1) {
            throw new TransactException(ex1);
        }
        catch (NamingException ex1) {
            throw new TransactException(ex1);
        }
        finally {
            this.close(r);
            this.close(ps);
            this.closeConnection(c);
        }
    }    
    
    
    /**
     * The key text comes straight from the aes-key property and is null when unset.
     */
    @Override
    public String getAesKey() {    
        return this.getProperty("aes-key");
    }
    
    /**
     * Asks the trust device to sign data via cmd=sign, with the value URL-encoded as UTF-8. It
     * returns the trimmed body, or null for a non-200 status or a missing body. No timeouts are
     * set here, unlike in the device checks.
     */
    @Override
    public String getTrustSignature(String data) throws HttpException, IOException {
        HttpClient client = new HttpClient();
        GetMethod method = new GetMethod(this.getProperty("trust-url") + "?cmd=sign&value=" + URLEncoder.encode(data, "UTF-8"));
                
        method.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(0, false));
        
        int statusCode = client.executeMethod(method);
        
        if (statusCode != HttpStatus.SC_OK) {
            return null;
        }
        String s = method.getResponseBodyAsString();
        if (s != null) {
            s = s.trim();
        }
        return s;        
    }

    /**
     * Fetches the certificate serial via cmd=serial, logging the path and the answer. A non-200
     * status falls back to the cert-serial property or its fixed default. A 200 body is
     * Base64-decoded and read as UTF-8 text; a missing body throws NullPointerException and
     * invalid Base64 throws IllegalArgumentException.
     */
    @Override
    public String getTrustCertSerialHex() throws HttpException, IOException { 
        
        HttpClient client = new HttpClient();
        GetMethod method = new GetMethod(this.getProperty("trust-url") + "?cmd=serial");
        this.log(method.getPath());
        method.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(0, false));
        
        int statusCode = client.executeMethod(method);
        
        if (statusCode != HttpStatus.SC_OK) {
            return this.getProperty("cert-serial", "00000000");
        }
        
        String encoded = method.getResponseBodyAsString();        
        this.log("SERIAL " + encoded);
        return new String(Base64.getDecoder().decode(encoded.trim()), "UTF-8");
    }
    
    
    /**
     * Same lookup, but HTTP and I/O failures are printed and replaced by the cert-serial fallback;
     * Base64 errors still propagate.
     */
    public String getCertSerialHex() {
        try {
            return this.getTrustCertSerialHex();
        }
        catch (HttpException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        
        return this.getProperty("cert-serial", "00000000");
    }
    
    /**
     * Returns the signature for machineCode, or null when the trust device cannot be reached.
     */
    public String getJWSSignature(String machineCode) {
        try {
            return this.getTrustSignature(machineCode);
        }
        catch (HttpException httpx) {
            httpx.printStackTrace();
        }
        catch (IOException iox) {
            iox.printStackTrace();
        }
        return null;
    }
    
    /**
     * Synchronous form of PosCreateTseTarTask.downloadTseTarFile: same URL choice and request, but
     * failures are only printed and null is returned.
     */
    public String tseTarBackup(String tseClientId, String directory) {
        
        try {
            
            String url = this.getProperty("tse-url");
            if (url != null && url.trim().isEmpty()) {
                url = null;
            }
            if (url == null) {
                url = this.getProperty("trust-url");
            }
            
            HttpClient client = new HttpClient();

            PostMethod method = new PostMethod(url + "/tse/backup");

            NameValuePair[] parametersBody = new NameValuePair[2];

            parametersBody[0] = new NameValuePair("clientId", tseClientId);
            parametersBody[1] = new NameValuePair("directory", directory);

            method.setRequestBody(parametersBody);
            method.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(0, false));

            int statusCode = client.executeMethod(method);

            if (statusCode != HttpStatus.SC_OK) {
                return null;
            }

            String s = method.getResponseBodyAsString();
            if (s != null) {
                s = s.trim();
                return s;
            }
        }
        catch (HttpException httpex) {
            httpex.printStackTrace();
        }
        catch (IOException httpex) {
            httpex.printStackTrace();
        }
        
        return null;        
    }
    
    /**
     * Sends one TSE transaction to /tse/transact, on tse-url or on trust-url when tse-url is
     * blank, with clientId, type and data as form fields. The trimmed answer is parsed into
     * TseResponse with the UTC date adapter. A non-200 status, a missing body or an HTTP or I/O
     * failure returns null, while a body that is not valid JSON throws JsonSyntaxException.
     */
    @Override
    public TseResponse tseTransact(String tseClientId, String data, String type) {
        try {
            
            String url = this.getProperty("tse-url");
            if (url != null && url.trim().isEmpty()) {
                url = null;
            }
            System.err.println("TSE LOG TRANS 4.1 " + tseClientId + " " + url);
            if (url == null) {
                url = this.getProperty("trust-url");
            }

            System.err.println("TSE LOG TRANS 4.2 " + tseClientId + " " + url);
            
            HttpClient client = new HttpClient();

            PostMethod method = new PostMethod(url + "/tse/transact");

            NameValuePair[] parametersBody = new NameValuePair[3];

            parametersBody[0] = new NameValuePair("clientId", tseClientId);
            parametersBody[1] = new NameValuePair("type", type);
            parametersBody[2] = new NameValuePair("data", data);

            method.setRequestBody(parametersBody);

            System.err.println("TSE LOG TRANS 4.3 " + tseClientId + " " + parametersBody);
            
            method.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(0, false));

            int statusCode = client.executeMethod(method);

            if (statusCode != HttpStatus.SC_OK) {

                System.err.println("TSE LOG TRANS 4.3 " + tseClientId + " " + statusCode);

                return null;
            }

            String s = method.getResponseBodyAsString();
            if (s != null) {
                s = s.trim();

                Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonUTCDateAdapter()).create();
                System.err.println("TSE LOG TRANS 4.4 " + tseClientId + " " + s);

                return gson.fromJson(s, TseResponse.class);
            }
        }
        catch (HttpException httpex) {
            httpex.printStackTrace();
        }
        catch (IOException httpex) {
            httpex.printStackTrace();
        }
        
        System.err.println("TSE LOG TRANS 4.5 " + tseClientId + " NULL");
        
        return null;
    }

    /**
     * Serialises with the JsonDate adapter, which handles Date differently from the gson built in
     * init.
     */
    public String objectToJson(Object o, Type type) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDate()).create();
        return gson.toJson(o, type);                    
    }    
    

    /**
     * An empty at-pos-cd counts as unset and gives null.
     */
    public String getPosNm() {
        String s = this.getProperty("at-pos-cd", null);
        if (s != null && ! s.isEmpty()) { 
            return s;
        }
        
        return null;
    }

    /**
     * Same rule for at-alg-sig: empty counts as unset.
     */
    public String getAlgSig() {
        String s = this.getProperty("at-alg-sig", null);
        if (s != null && ! s.isEmpty()) { 
            return s;
        }
        
        return null;
    }
    
    /**
     * Ignores the url argument; the settings use book-pos-url instead.
     */
    @Override
    public String getBookPosJwt(Integer clientId, Integer saloonNo, String url) {
        return this.getBookPosJwt(clientId, saloonNo);
    }

    /**
     * Returns an empty string, not null, when book-pos-url is unset.
     */
    public String getBookPosUrl() {
        return this.getProperty("book-pos-url", "");
    }
}
