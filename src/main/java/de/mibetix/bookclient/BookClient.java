/*
 * Calls a JSON-over-HTTP API by POSTing request bodies to paths under /api/posauth and /api/pos
 * and mapping each reply into a nested result class with one shared Gson instance. login sends
 * credentials without a token and returns the JWT from the reply. Every other endpoint method
 * takes that token as an argument, builds its body from a parameter object or by string
 * concatenation, and passes it to sendRequest. sendRequest adds the JSON and Bearer headers, and
 * the public loadString copies them onto an HttpPost. The private loadString executes the request
 * and turns any non-200 status into an IOException. The base URI is read on every call, so
 * setUriString takes effect for later requests.
 */
package de.mibetix.bookclient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Vector;

import net.taldatec.rest.client.GsonUTCDateAdapter;
import net.mibetix.pos.beans.JSCrsCustomer;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

/**
 * Posts JSON requests to a base URI and maps the JSON replies with Gson. Each call opens and
 * closes its own HTTP client.
 */
public class BookClient
{
  /**
   * Serializes every request object and parses every reply. Because the builder never enables
   * serializeNulls, null fields of request objects are left out of the JSON rather than sent as
   * null.
   */
  private final Gson gson;
  /**
   * Prefix for every request URL. It is read per call in sendRequest, not captured when the object
   * is built.
   */
  private String uriString = "";
  /**
   * Written only by login and setJwt. No request method reads it, so callers must pass a token
   * explicitly.
   */
  private String jwt;

  public BookClient(String uriString)
  {
    super();
    // Date fields go through GsonUTCDateAdapter. Pretty printing only adds whitespace to request
    // bodies.
    this.gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").registerTypeAdapter(Date.class, new GsonUTCDateAdapter()).setPrettyPrinting().create();
    this.uriString = uriString;
  }

  /**
   * Gson turns this into the login body, with the field names as JSON keys. A null clientNo is
   * left out of the body.
   */
  public static class LoginParameter
  {
    public String loginNm;
    public String password;
    public Integer clientNo;
  }

  /**
   * Only jwt is read from the parsed reply. code and loginNm are filled if present but never
   * checked.
   */
  public static class LoginResult
  {
    public int code;
    public String jwt;
    public String loginNm;
  }

  /**
   * Shared by all calls. Each request builds a fresh client from it.
   */
  final protected HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();

  /**
   * The headers collection must support clear(), so an immutable collection fails here before any
   * request is sent.
   */
  public String loadString(
      final String requestUrl,
      final HttpEntity entity,
      final Charset charset,
      final Collection<Header> headers) throws IOException
  {
    HttpPost request = new HttpPost(requestUrl);
    for (final Header header : headers)
    {
      request.addHeader(header);
    }
    // The caller's header collection is emptied once its headers are copied onto the request, so
    // the same collection cannot carry headers into a second call.
    headers.clear();

    // Every request URL, including the login URL, is printed to standard error.
    System.err.println("URL: " + requestUrl);

    if (entity != null)
    {
      request.setEntity(entity);
    }
    return loadString(httpClientBuilder, request, charset, headers);
  }

  private static String loadString(
      final HttpClientBuilder httpClientBuilder,
      final HttpPost request,
      final Charset charset,
      final Collection<Header> headers
  ) throws IOException
  {
    String result;
    CloseableHttpClient client = null;
    CloseableHttpResponse response = null;
    try
    {
      // A new client is built for each request and closed in the finally block, so no connections
      // are kept between calls.
      client = httpClientBuilder.build();

      response = client.execute(request);
      // Any status other than 200, including other 2xx codes, becomes an IOException whose message
      // is the numeric status, e.g. "401".
      if (response.getStatusLine().getStatusCode() != 200)
        throw new IOException(String.valueOf(response.getStatusLine().getStatusCode()));

      // Without a charset, EntityUtils uses the charset from the response's Content-Type, or
      // ISO-8859-1 if there is none.
      if (charset != null)
      {
        // EntityUtils uses the given charset only as a fallback when the response's Content-Type
        // names none. A charset declared by the server still wins.
        result = EntityUtils.toString(response.getEntity(), charset);
      }
      else
      {
        result = EntityUtils.toString(response.getEntity());
      }
    }
    finally
    {
      // Close failures are swallowed so they cannot replace the result or an earlier exception.
      close(response);
      close(client);
    }
    return result;
  }

  /**
   * Sends no Authorization header. The returned token is stored for getJwt, but later calls use
   * only the jwt argument they are given.
   */
  public String login(final Integer clientNo, final String loginNm, final String pwd) throws IOException
  {
    // Hands the credentials to sendRequest with a null token, so the login request carries no
    // Authorization header.
    LoginParameter param = new LoginParameter();
    param.clientNo = clientNo;
    param.loginNm = loginNm;
    param.password = pwd;

    String source = "/api/posauth/login";
    String json = this.gson.toJson(param);
    final String result;
    result = this.sendRequest(null, source, json);
    System.err.println("login: result received");
    // If the reply lacks a jwt field, null is stored and returned. An empty body makes fromJson
    // return null, so reading .jwt throws NullPointerException.
    this.jwt = this.gson.fromJson(result, LoginResult.class).jwt;
    return this.gson.fromJson(result, LoginResult.class).jwt;
  }

  /**
   * The path is appended to the base URI without a separator, so a base of "x" and the path
   * "/api/pos/posOrderList" give "x/api/pos/posOrderList". A null jwt leaves out the Authorization
   * header.
   */
  public String sendRequest(final String jwt, final String requestPath, final String requestParamsJson) throws IOException
  {
    // Used only to decode the reply. For example, a reply with no charset in its Content-Type is
    // read as UTF-8 instead of ISO-8859-1.
    Charset charset = StandardCharsets.UTF_8;
    final Collection<Header> headers;
    headers = new ArrayList<Header>();
    headers.add(new BasicHeader("Accept", "application/json"));
    headers.add(new BasicHeader("Content-Type", "application/json"));
    // The token is sent as given after "Bearer ", with no trimming or validation.
    if (jwt != null)
      headers.add(new BasicHeader("Authorization", "Bearer " + jwt));
    // The body is always encoded as UTF-8. The charset passed on applies only to decoding the
    // reply.
    final StringEntity entity = new StringEntity(requestParamsJson, StandardCharsets.UTF_8);
    return loadString(this.uriString + requestPath, entity, charset, headers);
  }

  /**
   * Serialized by Gson, so date goes through the UTC date adapter and null fields are left out of
   * the body.
   */
  public class PosOrderListParam
  {
    public Integer clientNo;
    public Integer saloonNo;
    public java.util.Date date;
  }

  /**
   * Any field missing from the reply stays null, including posOrders.
   */
  public class PosOrderListResult
  {
    public Integer code;
    public java.util.Vector<PosOrder> posOrders;
    public java.util.Date date;
  }

  /**
   * One element of PosOrderListResult.posOrders. Its order lines are carried in positions.
   */
  public class PosOrder
  {
    public Integer clientNo;
    public Integer saloonNo;
    public Integer orderId;
    public Integer customerId;
    public String masterCd;
    public String lastName;
    public String firstName;
    public Integer customerNo;
    public String title;
    public Boolean orderPreauth;
    public String orderPreauthId;
    public Double orderPreauthAmount;
    public String orderPreauthCurrencyCd;
    public java.util.Date orderPreauthTs;
    public String promoCd;
    public Boolean done;
    public Boolean hasMates;
    public java.util.Date orderBegin = null;
    public String orderTxt = null;
    public String employeeNames = null;
    public Boolean onlyBlockerEmployee = Boolean.TRUE;
    public Boolean onlyBlockerItem = Boolean.TRUE;
    public ArrayList<PosOrderPosition> positions = new ArrayList<PosOrderPosition>();
  }

  /**
   * One element of PosOrder.positions. The duration is carried in milliseconds as a Long.
   */
  public class PosOrderPosition
  {
    public Integer positionId;
    public Integer ordinalPosition;
    public Integer itemNo;
    public String itemNm;
    public String itemOnlineNm;
    public Integer employeeId;
    public String employeeNm;
    public Boolean employeeBlocker;
    public Long durationMs;
    public Boolean invisibleToCustomer;
    public Integer mateNo;
    public String mateNm;
    public Integer packageItemNo;
    public String packageItemNm;
    public Boolean itemBlocker;
  }

  /**
   * Any of the three arguments may be null. Gson then leaves that key out of the body rather than
   * sending null.
   */
  public PosOrderListResult posOrderList(final String jwt, final Integer clientNo, final Integer saloonNo, final java.util.Date date) throws IOException
  {
    PosOrderListParam polp = new PosOrderListParam();
    polp.clientNo = clientNo;
    polp.saloonNo = saloonNo;
    polp.date = date;
    String path = "/api/pos/posOrderList";
    String json = this.gson.toJson(polp);
    String result = this.sendRequest(jwt, path, json);
    // An empty reply body makes fromJson return null rather than throw.
    return this.gson.fromJson(result, PosOrderListResult.class);
  }

  public class PosOrderDoneNotDoneResult
  {
    public String code;
  }

  public PosOrderDoneNotDoneResult posOrderDone(final String jwt, final Integer clientNo, final Integer orderId, final String auditInfo) throws IOException
  {
    // A null auditInfo, clientNo or orderId is sent as JSON null.
    String json = "{ \"clientNo\": " + clientNo + ", \"orderId\": " + orderId + ", \"auditInfo\" : " + this.gson.toJson(auditInfo) + " }";
    String path = "/api/pos/posSetOrderDone";
    String result = this.sendRequest(jwt, path, json);
    return this.gson.fromJson(result, PosOrderDoneNotDoneResult.class);
  }

  /**
   * Sends the same body shape as posOrderDone, posted to the not-done path. auditInfo passes
   * through gson.toJson, so quotes in it are escaped.
   */
  public PosOrderDoneNotDoneResult posOrderNotDone(final String jwt, final Integer clientNo, final Integer orderId, final String auditInfo) throws IOException
  {
    String json = "{ \"clientNo\": " + clientNo + ", \"orderId\": " + orderId + " , \"auditInfo\" : " + this.gson.toJson(auditInfo) + "  }";
    String path = "/api/pos/posSetOrderNotDone";
    String result = this.sendRequest(jwt, path, json);
    return this.gson.fromJson(result, PosOrderDoneNotDoneResult.class);
  }

  /**
   * Gson maps the reply's customer object onto JSCrsCustomer's fields by name.
   */
  public class PosGetCustomerResult
  {
    public JSCrsCustomer customer;
    public String code;
  }

  /**
   * The ids are concatenated into the body, so a null clientNo or customerId is sent as the JSON
   * literal null.
   */
  public PosGetCustomerResult posGetCustomer(final String jwt, final Integer clientNo, final Integer customerId) throws IOException
  {
    String json = "{ \"clientNo\": " + clientNo + ", \"customerId\": " + customerId + "  }";
    String path = "/api/pos/posGetCustomer";
    String result = this.sendRequest(jwt, path, json);
    return this.gson.fromJson(result, PosGetCustomerResult.class);
  }

  /**
   * code is an Integer here, whereas PosOrderDoneNotDoneResult and PosGetCustomerResult read code
   * as a String.
   */
  public class PosBookResult
  {
    public Integer code;
  }

  public PosBookResult posStoreCustomerMaster(final String jwt, final Integer clientNo, final Integer customerId, final String masterCd) throws IOException
  {
    // masterCd is left out entirely when null. clientNo 1 and customerId 7 give {"clientNo": 1,
    // "customerId": 7  }.
    String json = "{ \"clientNo\": " + clientNo + ", \"customerId\": " + customerId + "  ";
    if (masterCd != null)
    {
      json += ", \"masterCd\": " + this.gson.toJson(masterCd);
    }
    json += "}";
    String path = "/api/pos/posStoreCustomerMaster";
    String result = this.sendRequest(jwt, path, json);
    return this.gson.fromJson(result, PosBookResult.class);
  }

  /**
   * Sends the same body as posStoreCustomerMaster, with masterCd optional, posted to the delete
   * path.
   */
  public PosBookResult posDeleteCustomerMaster(final String jwt, final Integer clientNo, final Integer customerId, final String masterCd) throws IOException
  {
    String json = "{ \"clientNo\": " + clientNo + ", \"customerId\": " + customerId + "  ";
    if (masterCd != null)
    {
      json += ", \"masterCd\": " + this.gson.toJson(masterCd);
    }
    json += "}";
    String path = "/api/pos/posDeleteCustomerMaster";
    String result = this.sendRequest(jwt, path, json);
    return this.gson.fromJson(result, PosBookResult.class);
  }

  /**
   * Shared by the check, redeem and redeem-undo calls. A null preauthId is left out of the body by
   * Gson.
   */
  public class PosCrsPaymentRequest
  {
    public Integer clientNo;
    public String preauthId;
  }

  public class PosCrsPaymentResponse
  {
    public Integer code;
    public PosCrsPayment payment;
  }

  /**
   * Dates in the reply are parsed by the registered UTC date adapter. Any flag absent from the
   * reply stays null rather than false.
   */
  public class PosCrsPayment
  {
    public Boolean valid;
    public Boolean exists;
    public Boolean paid;
    public Double paidAmount;
    public java.util.Date paidTs;
    public Boolean canceled;
    public java.util.Date canceledTs;
    public Boolean redeemed;
    public java.util.Date redeemedTs;
  }

  /**
   * The check, redeem and redeem-undo methods differ only in the request path.
   */
  public PosCrsPaymentResponse posCrsPaymentCheck(final String jwt, final Integer clientNo, final String preauthId) throws IOException
  {
    PosCrsPaymentRequest r = new PosCrsPaymentRequest();
    r.clientNo = clientNo;
    r.preauthId = preauthId;
    String json = this.gson.toJson(r);
    String path = "/api/pos/posCrsPaymentCheck";
    String result = this.sendRequest(jwt, path, json);
    return this.gson.fromJson(result, PosCrsPaymentResponse.class);
  }

  public PosCrsPaymentResponse posCrsPaymentRedeem(final String jwt, final Integer clientNo, final String preauthId) throws IOException
  {
    PosCrsPaymentRequest r = new PosCrsPaymentRequest();
    r.clientNo = clientNo;
    r.preauthId = preauthId;
    String json = this.gson.toJson(r);
    String path = "/api/pos/posCrsPaymentRedeem";
    String result = this.sendRequest(jwt, path, json);
    return this.gson.fromJson(result, PosCrsPaymentResponse.class);
  }

  public PosCrsPaymentResponse posCrsPaymentRedeemUndo(final String jwt, final Integer clientNo, final String preauthId) throws IOException
  {
    PosCrsPaymentRequest r = new PosCrsPaymentRequest();
    r.clientNo = clientNo;
    r.preauthId = preauthId;
    String json = this.gson.toJson(r);
    String path = "/api/pos/posCrsPaymentRedeemUndo";
    String result = this.sendRequest(jwt, path, json);
    return this.gson.fromJson(result, PosCrsPaymentResponse.class);
  }

  /**
   * Gson reads fields regardless of access, so these package-private fields are still serialized.
   */
  class GetEmployeeWSRequest
  {
    Integer clientNo;
    Integer saloonNo;
    /**
     * from and to are written through the UTC date adapter. A null bound is left out of the body.
     */
    Date from;
    Date to;
  }

  public class EmployeeWSResponse
  {
    /**
     * Stays null when the reply carries no employeeStatistics array.
     */
    public Vector<EmployeeStatistic> employeeStatistics;
  }

  public class EmployeeStatistic
  {
    public Integer employeeId;
    public Integer employeeNo;
    public String employeeNm;
    public Double worktimeInHour;
    public Double holidaytimeInHour;
    public Double othertimeInHour;
    public Double illtimeInHour;
  }

  /**
   * Sends the saloon and the date range, and returns per-employee hour totals parsed from the
   * reply.
   */
  public EmployeeWSResponse posEmployeeWorkStatistics(final String jwt, final Integer clientNo, final Integer saloonNo, final java.util.Date from, final java.util.Date to) throws IOException
  {
    GetEmployeeWSRequest r = new GetEmployeeWSRequest();
    r.clientNo = clientNo;
    r.saloonNo = saloonNo;
    r.from = from;
    r.to = to;
    String json = this.gson.toJson(r);
    String path = "/api/pos/posEmployeeWorkStatistics";
    String result = this.sendRequest(jwt, path, json);
    return this.gson.fromJson(result, EmployeeWSResponse.class);
  }

  /**
   * Accepts null, so it can be called for a response or client that was never created.
   */
  protected static void close(final Closeable closeable)
  {
    if (closeable != null)
    {
      try
      {
        // Only IOException is caught, so a runtime exception thrown by close would still propagate
        // from the finally block.
        closeable.close();
      }
      catch (final IOException e)
      {
        // ignore a failure
      }
    }
  }

  public String getJwt()
  {
    return this.jwt;
  }

  /**
   * Changes only what getJwt returns. Requests keep using the token passed to them as an argument.
   */
  public void setJwt(final String jwt)
  {
    this.jwt = jwt;
  }

  public String getUriString()
  {
    return this.uriString;
  }

  /**
   * The new base applies to the next sendRequest, because the URL is built from this field on each
   * call.
   */
  public void setUriString(final String uriString)
  {
    this.uriString = uriString;
  }

}
