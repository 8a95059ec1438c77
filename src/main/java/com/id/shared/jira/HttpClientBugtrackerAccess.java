/*
 * Reads and changes issues on a Jira server through its REST API, using an Apache HttpClient whose
 * requests get their authentication headers from a login handler. The GET, POST and PUT helpers
 * run each request inside tryUntilSuccess and raise BugtrackerAccessException there on 5xx. They
 * log the body of 3xx and 4xx answers, so callers check the status line themselves. Query methods
 * turn response JSON into Issue, User, option and id maps, looking up most keys and field names
 * through the configuration's key and field mappings. Update methods build JSON bodies from
 * "fields", "update" and "transition" sections and send them with PUT or POST. The constructor
 * that takes credentials logs in at once and ends the process if login fails.
 */
package com.id.shared.jira;

import com.id.shared.LogUtils;
import com.id.shared.app.util.IntCounter;
import com.id.shared.jira.config.BugtrackerLoginHandlerImpl;
import com.id.shared.jira.config.JiraConfiguration;
import com.id.shared.jira.config.JiraField;
import com.id.shared.jira.config.JiraFieldConfig;
import com.id.shared.jira.config.JiraResolution;
import com.id.shared.jira.config.JiraResolutionConfig;
import com.id.shared.jira.config.JiraResponseConfig;
import com.id.shared.jira.config.JiraResponseKey;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.id.shared.jira.config.JiraField.CLASSIFICATION;
import static com.id.shared.jira.config.JiraField.ORIGINAL_ESTIMATE;
import static com.id.shared.jira.config.JiraField.ORIGINAL_ESTIMATE_SECONDS;
import static com.id.shared.jira.config.JiraField.REMAINING_ESTIMATE;
import static com.id.shared.jira.config.JiraField.REMAINING_ESTIMATE_SECONDS;
import static com.id.shared.jira.config.JiraField.SEARCH_TEXT;
import static com.id.shared.jira.config.JiraField.TESTER;
import static com.id.shared.jira.config.JiraField.TESTER2;
import static com.id.shared.jira.config.JiraField.TIME_SPENT;
import static com.id.shared.jira.config.JiraField.TIME_SPENT_SECONDS;
import static com.id.shared.jira.config.JiraResponseKey.ACCOUNT_ID;
import static com.id.shared.jira.config.JiraResponseKey.ACTIVE;
import static com.id.shared.jira.config.JiraResponseKey.ALLOWED_VALUES;
import static com.id.shared.jira.config.JiraResponseKey.ASSIGNEE;
import static com.id.shared.jira.config.JiraResponseKey.COMPONENTS;
import static com.id.shared.jira.config.JiraResponseKey.DISPLAYNAME;
import static com.id.shared.jira.config.JiraResponseKey.FIELDS;
import static com.id.shared.jira.config.JiraResponseKey.ID;
import static com.id.shared.jira.config.JiraResponseKey.ISSUETYPES;
import static com.id.shared.jira.config.JiraResponseKey.KEY;
import static com.id.shared.jira.config.JiraResponseKey.NAME;
import static com.id.shared.jira.config.JiraResponseKey.PRIORITY;
import static com.id.shared.jira.config.JiraResponseKey.REPORTER;
import static com.id.shared.jira.config.JiraResponseKey.RESOLUTION;
import static com.id.shared.jira.config.JiraResponseKey.RESOLUTIONDATE;
import static com.id.shared.jira.config.JiraResponseKey.STATUS;
import static com.id.shared.jira.config.JiraResponseKey.TIMETRACKING;
import static com.id.shared.jira.config.JiraResponseKey.UPDATED;
import static com.id.shared.jira.config.JiraResponseKey.VALUE;
import static java.net.HttpURLConnection.HTTP_FORBIDDEN;
import static java.net.HttpURLConnection.HTTP_MULT_CHOICE;
import static java.net.HttpURLConnection.HTTP_SERVER_ERROR;

/**
 * Most methods read the inherited static config field, while getUserList, addBaseFields and
 * addCustomFields read BugtrackerClientFactory.getConfig() instead, so the field list requested in
 * searches and the keys used for parsing come from two sources that should agree.
 */
public class HttpClientBugtrackerAccess extends AbstractJiraAccess{
    /**
     * Shared by every request helper and handed to the login handler; it is null with the
     * config-only constructor, so requests need the other constructor.
     */
    protected CloseableHttpClient client;

    //<editor-fold desc="private members">

    protected static final ContentType CONTENT_TYPE_UTF8 = ContentType.create("text/plain", "UTF-8");
    private static final Logger LOGGER = LoggerFactory.getLogger(HttpClientBugtrackerAccess.class);

    static {
        // initLogger is inherited and runs once when the class loads, before any instance logs.
        initLogger(LOGGER);
    }

    /**
     * Reports login state, performs the login and adds authentication headers to each request via
     * addDefaultHeaders; null with the config-only constructor.
     */
    private final BugtrackerLoginHandler loginHandler;
    //</editor-fold>

    //<editor-fold desc="main() method">
    /**
     * For testing purposes: Understand Jira REST API.
     * @param args not needed
     */
    public static void main(String[] args) throws JSONException, BugtrackerAccessException, RemoteException {
        // Manual run against a live server: configure logging, load the configuration, ask for the
        // password, log in, list the assignable users of the configured project, fetch one issue,
        // then log out.
        LogUtils.configureLogging();
        // Assigns the inherited static config before construction, so the constructor and all
        // later calls here read this configuration.
        config = BugtrackerClientFactory.getConfig();
        String username = config.getAccount().getServiceUserId();
        HttpClientBugtrackerAccess certTest =
          new HttpClientBugtrackerAccess(config, username, BugtrackerClientFactory.askForPwd());

        if (!certTest.isReady()) {
            LOGGER.error("Login failed.");
            System.exit(1);
        }
        certTest.setReadOnly(false);
        List<User> users =
          certTest.getAssignableUsers(config.getProject().getProjectKeySeg());
        LOGGER.info("users= " + users);

        Issue i = certTest.getIssue("SEG-233");
        LOGGER.info("SEG-233: " + i);
        certTest.logout();
    }
    //</editor-fold>

    //<editor-fold desc="authentication">

    private void authenticateTrustful() {
        // Switches the JVM default trust store type to the Windows root certificate store; the
        // property is process-wide and is set before requestLogin runs.
        System.setProperty("javax.net.ssl.trustStoreType", "WINDOWS-ROOT");
        requestLogin();

        // A failed login ends the whole JVM with status 1 instead of throwing, so the constructor
        // only returns with a ready instance.
        if (!isReady()) {
            LOGGER.error("Login failed.");
            System.exit(1);
        }
        // Write access is enabled only after a successful login.
        setReadOnly(false);
    }

    /**
     * Delegates to the login handler, so it needs an instance built with credentials.
     */
    public boolean requestLogin() {
        return loginHandler.requestLogin();
    }



    //</editor-fold>

    //<editor-fold desc="queries">

    public List<User> getAssignableUsers(String projectKey) {
        // Any caught failure, and a null response, yields an empty list; an empty JSON array
        // yields null instead, because getUserList returns null for it.
        String assignableUserEndpoint = config.getApi().getAssignableUserEndpoint(projectKey);
        try (CloseableHttpResponse response = callHttpGet(assignableUserEndpoint);) {
            // The status code is not checked; whatever body arrives is parsed as a JSON array, and
            // a parse failure is logged and ends in the empty list.
            if (response != null) {
                String jsonString = EntityUtils.toString(response.getEntity());
                return getUserList(new JSONArray(jsonString));
            }
        } catch (BugtrackerAccessException | IOException | JSONException e) {
            LOGGER.error(String.valueOf(e), e);
        }

        return Collections.emptyList();
    }

    /**
     * Both overloads treat null and zero-length JSON alike: they log an error and return false,
     * which callers turn into a null result.
     */
    private static boolean checkJson(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            LOGGER.error("jsonArray was empty or null!");
            return false;
        }
        return true;
    }

    private static boolean checkJson(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() == 0) {
            LOGGER.error("jsonObject was empty or null!");
            return false;
        }
        return true;
    }

    /**
     * Builds one User per array element from the mapped account id and display name keys, then
     * sorts by display name; returns null for a null or empty array.
     */
    protected static List<User> getUserList(JSONArray jsonUsers) throws JSONException {
        JiraResponseConfig jsonKeyMapping = BugtrackerClientFactory.getConfig().getResponse();
        if (!checkJson(jsonUsers)) {
            return null;
        }
        List<User> userList = new LinkedList<>();
        for (int i = 0; i < jsonUsers.length(); i++) {
            // Each element must be a JSON object; anything else fails the cast with
            // ClassCastException.
            JSONObject jsonObject = (JSONObject) jsonUsers.get(i);
            String accountId = null;
            // A missing account id or display name leaves that User field null rather than
            // failing.
            if (jsonObject.has(jsonKeyMapping.getJsonKeyMapping(ACCOUNT_ID))) {
                accountId = jsonObject.getString(jsonKeyMapping.getJsonKeyMapping(ACCOUNT_ID));
            }
            String name = null;
            if (jsonObject.has(jsonKeyMapping.getJsonKeyMapping(DISPLAYNAME))) {
                name = jsonObject.getString(jsonKeyMapping.getJsonKeyMapping(DISPLAYNAME));
            }
            userList.add(new User(accountId, name));
        }

        // Pairs where either display name is null compare as 0, so such users are not moved
        // relative to their neighbours by that comparison; Collections.sort is stable.
        Collections.sort(userList, (o1, o2) -> {
            if(o1 != null && o2 != null && o1.getDisplayName() != null && o2.getDisplayName() != null){
                return o1.getDisplayName().compareTo(o2.getDisplayName());
            }else{
                return 0;
            }
        });
        return userList;
    }

    /**
     * Fetches the creation metadata, reads project and issue-type options from it, then makes a
     * second request for the assignable users of the configured project; IO and JSON errors become
     * BugtrackerAccessException, and a null response yields null.
     */
    public SearchBugCreationOptions getSearchBugCreationOptions() throws BugtrackerAccessException {
        try (CloseableHttpResponse response = callHttpGet(config.getApi().getSearchBugsEndpoint());) {
            if (response != null) {
                JSONObject createMeta = new JSONObject(EntityUtils.toString(response.getEntity()));
                SearchBugCreationOptions options = getOptions(createMeta);
                // getAssignableUsers swallows its own errors, so a failure here gives an empty
                // list or null instead of failing the whole call.
                List<User> assignableUsers = getAssignableUsers(config.getProject().getProjectKeySeg());
                options.setAssignableUsers(assignableUsers);
                return options;
            }
        } catch (IOException | JSONException e) {
            throw new BugtrackerAccessException(e);
        }
        return null;
    }

    /**
     * Fetches one issue without comments and converts it with jsonString2Issue; IO errors and
     * bodies that give no issue both end in BugtrackerAccessException.
     */
    @Override
    public Issue getIssue(String id) throws BugtrackerAccessException {
        try {
            String endpoint = config.getApi().getIssueWithoutCommentsByIssueID(id);
            // A null from callHttpGet raises NullPointerException here instead of reaching the
            // status check.
            try (CloseableHttpResponse response = Objects.requireNonNull(callHttpGet(endpoint));) {
                int statusCode = response.getStatusLine().getStatusCode();
                // 403 gets its own exception type so callers can tell missing permission apart
                // from other failures. It is checked before the body is read: callHttpGet has
                // already logged and consumed the body of a 4xx response.
                if (statusCode == HTTP_FORBIDDEN) {
                    throw new AccessForbiddenException("Access forbidden to issue " + id);
                }
                String content = EntityUtils.toString(response.getEntity());
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("request: <" + endpoint + ">\nresponse: " + content);
                }
                // Null means the body was not valid JSON, was an empty object, or had no fields
                // section.
                Issue issue = jsonString2Issue(content);
                if (issue == null) {
                    throw new BugtrackerAccessException("Could not retrieve issue " +
                      id + ".\nHttp Response: " + response.getStatusLine());
                }
                return issue;
            }

        } catch (IOException e) {
            throw new BugtrackerAccessException(e);
        }
    }
    //</editor-fold>
    //<editor-fold desc="http REST operations">
    protected CloseableHttpResponse callHttpGet(final String query) throws BugtrackerAccessException  {
        // Every GET runs inside tryUntilSuccess with a label naming the query; a new HttpGet is
        // built inside the lambda each time it is invoked.
        return tryUntilSuccess(() -> {
                HttpGet httpGet = new HttpGet(query);
                // Authentication headers come from the login handler and must be added before
                // execute.
                addDefaultHeaders(httpGet);
                try {
                    CloseableHttpResponse response = client.execute(httpGet);
                    int statusCode = response.getStatusLine().getStatusCode();
                    // 5xx: the response is closed and BugtrackerAccessException is thrown inside
                    // the lambda, leaving its handling to tryUntilSuccess.
                    if (statusCode >= HTTP_SERVER_ERROR) {
                        String msg = "Rest call GET '" + query  + "' not successful. Http status:" + statusCode + " "
                                       + response.getStatusLine();
                        response.close();
                        throw new BugtrackerAccessException(msg);
                    }
                    // 3xx and 4xx: the body is read into the log message, the response is closed
                    // and still returned, so callers must check the status code and cannot read
                    // the body again.
                    if (statusCode >= HTTP_MULT_CHOICE) {
                        String msg = "REST Call not successful: Http status:" + response.getStatusLine() + "\n"
                                       + EntityUtils.toString(response.getEntity())
                                       + "\nquery:" + query;
                        response.close();
                        LOGGER.error(msg);
                    }
                    return response;
                }
                catch(IOException e) {
                    throw new BugtrackerAccessException(e);
                }
        }, "HTTP Get '" + query + "'");
    }

    /**
     * Returns the body as a JSON array only for a status below 300; any other status, and any IO
     * or JSON failure, gives an empty array, which getValueById turns into an empty map.
     */
    private JSONArray callHttpGetJsonArray(String endpoint) {
        Map<String, String> resultMap = new HashMap<>();
        try (CloseableHttpResponse response = callHttpGet(endpoint);){
            if(response.getStatusLine().getStatusCode() < HTTP_MULT_CHOICE){
                String s = EntityUtils.toString(response.getEntity());
                return new JSONArray(s);
            }
        } catch (IOException e) {
            LOGGER.error("cannot retrieve called" + endpoint + "get response", e);
        } catch (JSONException e) {
            LOGGER.error("retrieved json file is not valid.", e);
        }

        return new JSONArray();
    }

    /**
     * Same contract as callHttpGetJsonArray for an object body: failures give an empty JSONObject.
     */
    private JSONObject callHttpGetJsonObject(String endpoint) {
        Map<String, String> resultMap = new HashMap<>();
        try (CloseableHttpResponse response = callHttpGet(endpoint);){
            if(response.getStatusLine().getStatusCode() < HTTP_MULT_CHOICE){
                String s = EntityUtils.toString(response.getEntity());
                return new JSONObject(s);
            }
        } catch (IOException e) {
            LOGGER.error("cannot retrieve called" + endpoint + "get response", e);
        } catch (JSONException e) {
            LOGGER.error("retrieved json file is not valid.", e);
        }

        return new JSONObject();
    }

    /**
     * Unlike GET and PUT, a 3xx or 4xx answer is logged together with the request body and turned
     * into a null return, so callers get either a response below 300 or null.
     */
    protected CloseableHttpResponse callHttpPost(final String query, final String input) throws BugtrackerAccessException {
            return tryUntilSuccess(() -> {
                try {
                    HttpPost httpPost = new HttpPost(query);
                    addDefaultHeaders(httpPost);
                    // The body is sent as a text/plain entity in UTF-8, as fixed by
                    // CONTENT_TYPE_UTF8.
                    httpPost.setEntity(new StringEntity(input, CONTENT_TYPE_UTF8));
                    CloseableHttpResponse response = client.execute(httpPost);
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode >= HTTP_SERVER_ERROR) {
                        String msg = "Rest call POST '" + query  + "' not successful. Http status:"
                                       + response.getStatusLine();
                        response.close();
                        throw new BugtrackerAccessException(msg);
                    }
                    if (statusCode >= HTTP_MULT_CHOICE) {
                        String msg = "REST Call not successful: Http status:"
                                       + response.getStatusLine() + "\n"
                                       + EntityUtils.toString(response.getEntity())
                                       + "\nquery:" + query
                                       + "\n\nbody:" + input;
                        LOGGER.error(msg);
                        response.close();
                        return null;
                    }
                    return response;

                } catch (UnsupportedCharsetException | IOException e) {
                    // StringEntity can raise UnsupportedCharsetException for its content type;
                    // that and IO errors become BugtrackerAccessException inside the lambda.
                    throw new BugtrackerAccessException(e);
                }
        }, "HTTP POST '" + query + "'");
    }

    /**
     * Same status handling as callHttpGet: 5xx throws inside the lambda, while 3xx and 4xx are
     * logged with query and body, closed, and still returned.
     */
    private CloseableHttpResponse callHttpPut(final String query, final String input) throws BugtrackerAccessException {
            return  tryUntilSuccess(() -> {
                HttpPut httpPut = new HttpPut(query);
                addDefaultHeaders(httpPut);
                httpPut.setEntity(new StringEntity(input, CONTENT_TYPE_UTF8));

                try {
                    CloseableHttpResponse response = client.execute(httpPut);
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode >= HTTP_SERVER_ERROR) {
                        String msg = "Rest call PUT '" + query  + "' not successful. Http status:" +
                                       response.getStatusLine();
                        response.close();
                        throw new BugtrackerAccessException(msg);
                    }
                    if (statusCode >= HTTP_MULT_CHOICE) {
                        String s = EntityUtils.toString(response.getEntity());
                        String msg = "REST Call not successful: Http status:" + response.getStatusLine() + "\n"
                                       + s + "\nquery:" + query
                                       + "\n\nbody:" + input;
                        LOGGER.error(msg);
                        response.close();
                    }
                    return response;
                } catch (IOException e) {
                    throw new BugtrackerAccessException(e);
                }
        }, "HTTP PUT '" + query + "'");
    }

    /**
     * All three request helpers rely on this for authentication, so it needs a non-null login
     * handler.
     */
    protected void addDefaultHeaders(HttpRequestBase request) {
        loginHandler.addDefaultHeaders(request);
    }
    //</editor-fold>

    protected Issue jsonString2Issue(final String input) {
        // Invalid JSON is logged and yields null, the same result json2Issue gives for empty input
        // or a missing fields section.
        try {
            return json2Issue(new JSONObject(input));
        } catch (JSONException e) {
            LOGGER.error("retrieved json file is not valid.", e);
            return null;

        }
    }

    /**
     * Reads only the first entry of projects and the first issue type within it; further projects
     * and issue types in the metadata are ignored, and any missing section leaves the matching
     * option unset.
     */
    protected SearchBugCreationOptions getOptions(JSONObject jsonObject) throws JSONException {
        SearchBugCreationOptions options = new SearchBugCreationOptions();

        if(jsonObject.has("projects")){
            JSONArray jsonProjects = (JSONArray) jsonObject.get("projects");
            // An empty projects array makes get(0) throw JSONException, which
            // getSearchBugCreationOptions turns into BugtrackerAccessException.
            JSONObject jsonSegProject = (JSONObject) jsonProjects.get(0);
            JiraResponseConfig jsonKeyMapping = config.getResponse();
            if(jsonSegProject.has(jsonKeyMapping.getJsonKeyMapping(ID))){
                options.setProjectID(jsonSegProject.getString(jsonKeyMapping.getJsonKeyMapping(ID)));
            }

            if(jsonSegProject.has(jsonKeyMapping.getJsonKeyMapping(ISSUETYPES))){
                JSONArray jsonIssueTypes = (JSONArray) jsonSegProject.get(jsonKeyMapping.getJsonKeyMapping(ISSUETYPES));
                JSONObject jsonDefectIssueType = (JSONObject) jsonIssueTypes.get(0);

                if(jsonDefectIssueType.has(jsonKeyMapping.getJsonKeyMapping(ID))){
                    options.setIssueTypeID(jsonDefectIssueType.getString(jsonKeyMapping.getJsonKeyMapping(ID)));
                }
                if(jsonDefectIssueType.has(jsonKeyMapping.getJsonKeyMapping(FIELDS))){
                    JSONObject jsonFields = (JSONObject) jsonDefectIssueType.get(jsonKeyMapping.getJsonKeyMapping(FIELDS));
                    // Priority allowed values are keyed by their name label and classification
                    // values by their value label; both map to ids.
                    options.setPrio2Id(getAllowedValuesMapping(jsonFields, jsonKeyMapping.getJsonKeyMapping(PRIORITY),
                                                               jsonKeyMapping.getJsonKeyMapping(NAME)));

                    options.setClassification2Id(getAllowedValuesMapping(jsonFields, config.getFields().getFieldMapping(JiraField.CLASSIFICATION),
                                                                         jsonKeyMapping.getJsonKeyMapping(VALUE)));
                }
            }
        }

        return options;
    }

    /**
     * Builds label to id from one field's allowed values, e.g.
     * [{name:"High",id:"2"},{name:"Low",id:"4"}] with label "name" gives {High=2, Low=4} when the
     * id key maps to "id". A repeated label keeps the last id; a field without allowed values
     * gives an empty map.
     */
    protected Map<String, String> getAllowedValuesMapping(JSONObject jsonFields, String fieldName, String label) throws JSONException {
        Map<String, String> name2Id = new HashMap<>();
        if(jsonFields.has(fieldName)){
            JSONObject jsonPrio = (JSONObject) jsonFields.get(fieldName);
            JiraResponseConfig jsonKeyMapping = config.getResponse();
            if(jsonPrio.has(jsonKeyMapping.getJsonKeyMapping(ALLOWED_VALUES))){
                JSONArray jsonAllowedValues =
                  (JSONArray) jsonPrio.get(jsonKeyMapping.getJsonKeyMapping(ALLOWED_VALUES));
                for(int i = 0; i < jsonAllowedValues.length(); i++){
                    JSONObject jsonValue = (JSONObject) jsonAllowedValues.get(i);
                    // An entry without the label or the id makes getString throw JSONException,
                    // ending the whole mapping.
                    String name = jsonValue.getString(label);
                    String key = jsonValue.getString(jsonKeyMapping.getJsonKeyMapping(ID));
                    name2Id.put(name, key);
                }
            }
        }
        return name2Id;
    }

    /**
     * Fills an Issue through addBaseFields and then reads the degree of completion; returns null
     * for empty JSON or a missing fields section.
     */
    protected Issue json2Issue(JSONObject json) throws JSONException {
        if (!checkJson(json)) { return null; }
        Issue i = new Issue();
        JiraResponseConfig jsonKeyMapping = config.getResponse();

        if (!json.has(jsonKeyMapping.getJsonKeyMapping(FIELDS))) {
            LOGGER.warn("json object has no fields:" + json.toString());
            return null;
        }
        JSONObject jsonFields = addBaseFields(i, json);

        // isNull is true both when the key is absent and when it holds JSON null, so either case
        // leaves the degree unset.
        if(! jsonFields.isNull((config.getFields().getFieldMapping(JiraField.DEGREE_OF_COMPLETION)))){
            Object oDoc = jsonFields.get(config.getFields().getFieldMapping(JiraField.DEGREE_OF_COMPLETION));
            // The value may be a number or a string; toString then parseFloat handles both, e.g.
            // 50 gives 50.0 and "0.75" gives 0.75, while anything unparsable is logged and
            // skipped.
            String sDoC = oDoc.toString();
            try {
                i.setDegreeOfCompletion(Float.parseFloat(sDoC));
            } catch (NumberFormatException e) {
                LOGGER.warn(i.getKey() + ": cannot parse degree of completion <" + sDoC + ">");
            }
        }
        return i;
    }

    /**
     * Copies key, id, time tracking, people, components, resolution, status, priority, dates and
     * custom fields from the issue JSON into i, and returns the fields object so json2Issue can
     * read further values from it.
     */
    protected JSONObject addBaseFields(Issue i, JSONObject json) throws JSONException {
        // This local config from BugtrackerClientFactory shadows the inherited config field for
        // the rest of the method.
        JiraConfiguration config = BugtrackerClientFactory.getConfig();
        JiraResponseConfig jsonKeyMapping = config.getResponse();
        JiraFieldConfig fields = config.getFields();
        JiraFieldConfig basicFields = config.getBasicFields();
        JiraResolutionConfig resolution = config.getResolution();
        JSONObject jsonFields = (JSONObject) json.get(jsonKeyMapping.getJsonKeyMapping(FIELDS));
        // Key and id are required: getString throws JSONException when either is missing, and the
        // whole issue conversion fails.
        i.setKey(json.getString(jsonKeyMapping.getJsonKeyMapping(KEY)));
        i.setId(json.getString(jsonKeyMapping.getJsonKeyMapping(ID)));
        if (jsonFields.has(jsonKeyMapping.getJsonKeyMapping(TIMETRACKING))) {
            JSONObject jsonTimeTracking =
                    (JSONObject) jsonFields.get(jsonKeyMapping.getJsonKeyMapping(TIMETRACKING));
            // Seconds values are read as strings and parsed as int; a non-integer value raises
            // NumberFormatException, which is not caught in this method.
            if (jsonTimeTracking.has(basicFields.getFieldMapping(ORIGINAL_ESTIMATE_SECONDS))) {
                i.setOriginalEstimateSeconds(
                        Integer.parseInt(jsonTimeTracking.getString(basicFields.getFieldMapping(ORIGINAL_ESTIMATE_SECONDS)))
                );
            }
            if (jsonTimeTracking.has(basicFields.getFieldMapping(REMAINING_ESTIMATE_SECONDS))) {
                i.setRemainingEstimateSeconds(
                        Integer.parseInt(jsonTimeTracking.getString(basicFields.getFieldMapping(REMAINING_ESTIMATE_SECONDS)))
                );
            }

            if (jsonTimeTracking.has(basicFields.getFieldMapping(TIME_SPENT_SECONDS))) {
                i.setTimeSpentSeconds(
                        Integer.parseInt(jsonTimeTracking.getString(basicFields.getFieldMapping(TIME_SPENT_SECONDS)))
                );
            }
        }

        // Assignee, reporter and testers keep the account id; the active flag is parsed from its
        // string form, so anything other than a case-insensitive "true" reads as false.
        if (jsonFields.has(jsonKeyMapping.getJsonKeyMapping(ASSIGNEE))) {
            JSONObject jsonAssignee = (JSONObject) jsonFields.get(jsonKeyMapping.getJsonKeyMapping(ASSIGNEE));
            i.setAssignee(
                    jsonAssignee.getString(jsonKeyMapping.getJsonKeyMapping(ACCOUNT_ID))
            );
            if (jsonAssignee.has(jsonKeyMapping.getJsonKeyMapping(ACTIVE))) {
                i.setAssigneeActive(Boolean.parseBoolean(jsonAssignee.getString(jsonKeyMapping.getJsonKeyMapping(ACTIVE))));
            }
        }

        if (jsonFields.has(jsonKeyMapping.getJsonKeyMapping(REPORTER))) {
            JSONObject jsonAuthor = (JSONObject) jsonFields.get(jsonKeyMapping.getJsonKeyMapping(REPORTER));
            i.setReporter(
                    jsonAuthor.getString(jsonKeyMapping.getJsonKeyMapping(ACCOUNT_ID))
            );
            if (jsonAuthor.has(jsonKeyMapping.getJsonKeyMapping(ACTIVE))) {
                i.setReporterActive(Boolean.parseBoolean(jsonAuthor.getString(jsonKeyMapping.getJsonKeyMapping(ACTIVE))));
            }
        }

        // Tester fields may hold JSON null or another type: only an object is read, a non-null
        // value of another type is logged, and null is passed over silently.
        if (jsonFields.has(config.getFields().getFieldMapping(TESTER))) {
            Object oTester = jsonFields.get(config.getFields().getFieldMapping(TESTER));

            if (oTester instanceof JSONObject) {
                JSONObject jsonTester = (JSONObject) oTester;
                i.setTester(
                        jsonTester.getString(jsonKeyMapping.getJsonKeyMapping(ACCOUNT_ID))
                );
                if (jsonTester.has(jsonKeyMapping.getJsonKeyMapping(ACTIVE))) {
                    i.setTesterActive(Boolean.parseBoolean(jsonTester.getString(jsonKeyMapping.getJsonKeyMapping(ACTIVE))));
                }
            }
            else if (!jsonFields.isNull((config.getFields().getFieldMapping(TESTER)))) {
                LOGGER.error("Field " + config.getFields().getFieldMapping(TESTER) +
                               ": expected " + JSONObject.class.getName() +
                               " but found " + oTester.getClass().getName() +
                               ": " + oTester);
            }
        }

             if (jsonFields.has(config.getFields().getFieldMapping(TESTER2))) {
            Object oTester2 = jsonFields.get(config.getFields().getFieldMapping(TESTER2));

            if (oTester2 instanceof JSONObject) {
                JSONObject jsonTester2 = (JSONObject) oTester2;
                i.setTester2(
                        jsonTester2.getString(jsonKeyMapping.getJsonKeyMapping(ACCOUNT_ID))
                );
                if (jsonTester2.has(jsonKeyMapping.getJsonKeyMapping(ACTIVE))) {
                    i.setTester2Active(Boolean.parseBoolean(jsonTester2.getString(jsonKeyMapping.getJsonKeyMapping(ACTIVE))));
                }
            }
            else if (!jsonFields.isNull((config.getFields().getFieldMapping(TESTER2)))) {
                LOGGER.error("Field " + config.getFields().getFieldMapping(TESTER2) +
                               ": expected " + JSONObject.class.getName() +
                               " but found " + oTester2.getClass().getName() +
                               ": " + oTester2);
            }
        }

        // Components go into the issue's map keyed by integer id; a missing id stays "" and, like
        // any non-integer id, is logged and skipped, while a missing name is stored as "".
        if (jsonFields.has(jsonKeyMapping.getJsonKeyMapping(COMPONENTS))) {
            JSONArray jsonComponents = (JSONArray) jsonFields.get(jsonKeyMapping.getJsonKeyMapping(COMPONENTS));
            for (int k = 0; k < jsonComponents.length(); k++) {
                JSONObject jsonComponent =
                        (JSONObject) jsonComponents.get(k);
                String id = "";
                String name = "";
                if (jsonComponent.has(jsonKeyMapping.getJsonKeyMapping(ID))) {
                    id = jsonComponent.getString(jsonKeyMapping.getJsonKeyMapping(ID));
                }
                if (jsonComponent.has(jsonKeyMapping.getJsonKeyMapping(NAME))) {
                    name = jsonComponent.getString(jsonKeyMapping.getJsonKeyMapping(NAME));
                }
                try {
                    // A repeated component id replaces the earlier name.
                    i.getComponents().put(Integer.parseInt(id), name);
                }
                catch (NumberFormatException e){
                    LOGGER.error("Unexpected format: component id is not an integer:\n" + jsonComponent);
                }
            }
        }

        // An absent or JSON-null resolution is stored as "0"; otherwise the resolution object's id
        // is stored.
        if(jsonFields.isNull(jsonKeyMapping.getJsonKeyMapping(RESOLUTION))){
            i.setResolution("0");
        } else {
            JSONObject jsonResolution = (JSONObject) jsonFields.get(jsonKeyMapping.getJsonKeyMapping(RESOLUTION));
            i.setResolution(jsonResolution.getString(jsonKeyMapping.getJsonKeyMapping(ID)));
        }

        // Status is optional and may be JSON null; when present its id must parse as int.
        if (jsonFields.has(jsonKeyMapping.getJsonKeyMapping(STATUS))) {
            Object oStatus = jsonFields.get(jsonKeyMapping.getJsonKeyMapping(STATUS));
            if(oStatus != JSONObject.NULL) {
                JSONObject jsonStatus = (JSONObject) oStatus;
                i.setStatus(Integer.parseInt(
                  jsonStatus.getString(jsonKeyMapping.getJsonKeyMapping(ID))));
                i.setStatusName(jsonStatus.getString(jsonKeyMapping.getJsonKeyMapping(NAME)));
            }
        }
        // Priority is read with get, so a missing priority key throws JSONException; a JSON-null
        // priority is accepted and leaves the priority unset.
        Object jsonPrio = jsonFields.get(jsonKeyMapping.getJsonKeyMapping(PRIORITY));
        if(jsonPrio != JSONObject.NULL) {
            i.setPriority(Integer.parseInt(
              ((JSONObject) jsonPrio).getString(jsonKeyMapping.getJsonKeyMapping(ID))
            ));
        }

        // The updated time is required, because getString throws if it is absent, while an
        // unparsable value leaves lastUpdated null.
        i.setLastUpdated(getDateFromSubField(jsonFields, jsonKeyMapping.getJsonKeyMapping(UPDATED)));
        // A resolution date is read only when the resolution id equals the configured RESOLVED id;
        // other resolutions, including "0", keep none.
        if (resolution.getResolution(JiraResolution.RESOLVED).equals(i.getResolution())) {
            if (jsonFields.has(jsonKeyMapping.getJsonKeyMapping(RESOLUTIONDATE))
                  && jsonFields.getString(jsonKeyMapping.getJsonKeyMapping(RESOLUTIONDATE)) != null) {
                i.setResolutionDate(getDateFromSubField(jsonFields, jsonKeyMapping.getJsonKeyMapping(RESOLUTIONDATE)));
            }
            else{
                LOGGER.error(i.getKey() + " is resolved, but does not have a resolution date (" +
                               jsonKeyMapping.getJsonKeyMapping(RESOLUTIONDATE) + ")");

            }
        }

        // Custom fields are copied last, from every customfield_ key present, including ones this
        // method already read such as the testers.
        addCustomFields(jsonFields, i);

        return jsonFields;
    }

    /**
     * Stores each non-null customfield_ entry: strings as they are, objects by their mapped value
     * entry, and anything else such as numbers, booleans or arrays as String.valueOf text, e.g. 3
     * gives "3". An object without a value entry, or with a null one, is skipped.
     */
    protected static void addCustomFields(JSONObject jsonFields, Issue i) throws JSONException {
        JiraResponseConfig jsonKeyMapping = BugtrackerClientFactory.getConfig().getResponse();

        // Jettison returns a raw Iterator, so keys are checked for String before use and other key
        // types are ignored.
        Iterator keys = jsonFields.keys();
        while(keys.hasNext()){
            Object kObj = keys.next();
            if(kObj instanceof String){
                String sKey = (String)kObj;
                if(sKey.startsWith("customfield_")){
                    Object oValue = jsonFields.get(sKey);
                    if(oValue != null && oValue != JSONObject.NULL){
                        if(oValue instanceof String){
                            i.addCustomFieldValue(sKey, oValue);
                        }
                        else if(oValue instanceof JSONObject){
                            JSONObject jsonValue = (JSONObject) oValue;
                            if(jsonValue.has(jsonKeyMapping.getJsonKeyMapping(VALUE))){
                                Object oInnerValue = jsonValue.get(jsonKeyMapping.getJsonKeyMapping(VALUE));
                                if(oInnerValue != null && oInnerValue != JSONObject.NULL){
                                    i.addCustomFieldValue(sKey, oInnerValue);
                                }
                            }
                        }
                        else{
                            i.addCustomFieldValue(sKey, String.valueOf(oValue));
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses the named string field with the inherited JIRA_REST_DATE_FORMAT; a missing field
     * throws JSONException, while a malformed date logs a warning and returns null.
     */
    protected Calendar getDateFromSubField(JSONObject jsonFields, String l) throws JSONException {
        Calendar updateTime;
        try {
            Date result = JIRA_REST_DATE_FORMAT.parse(jsonFields.getString(l));
            updateTime = Calendar.getInstance();
            updateTime.setTime(result);

        } catch (ParseException e) {
            LOGGER.warn("Could not parse update time:" + e.getMessage());
            updateTime = null;
        }
        return updateTime;
    }

    protected List<Issue> json2IssueList(JSONObject json) throws JSONException {
        List<Issue> issues = new LinkedList<>();
        // Passes no counter, so the response's total is not read.
        collectIssuesFromJSON(json, issues, null);
        return issues;
    }

    /**
     *
     * @param json The output of the Jira REST API to process
     * @param issues The list containing the issue object knowledge gained from the json object
     * @param total The expected total number of issues that ought to be returned by search. null, if this information should not be extracted.
     * @return the number of issues actually retrieved by the json object
     * @throws JSONException
     */
    public int collectIssuesFromJSON(JSONObject json, List<Issue> issues, IntCounter total) throws JSONException {
        // The response must contain an issues array; a missing one throws JSONException.
        JSONArray jsonIssues = json.getJSONArray("issues");
        LOGGER.info("Converting " + jsonIssues.length() + " JSON objects to Issues...");
        for (int i = 0; i < jsonIssues.length(); ++i) {
            // Non-object entries are skipped, while objects that json2Issue rejects are still
            // added to the list as null entries.
            Object issueObject = jsonIssues.get(i);
            if (issueObject instanceof JSONObject) {
                issues.add(json2Issue((JSONObject) issueObject));
            }
        }
        // "total":n gives the total number of issues returned by the query, i.e. if the query is limited.
        if(total != null) {
            try {
                // The total is read only when a counter is given; a missing or non-int total is
                // logged and leaves the counter unchanged.
                int totalInt = json.getInt("total");
                total.setValue(totalInt);
                LOGGER.info(issues.size() + " / " + totalInt + " retrieved");
            }
            catch(JSONException e){
                LOGGER.warn("Cannot extract total number from JSON:" + e);
            }
        }
        // Returns the array length, which also counts skipped and null entries, so it can exceed
        // the number of usable issues added.
        return jsonIssues.length();
    }
    //</editor-fold>
    //<editor-fold desc="update functions">

    @Override
    public void updateIssue(final String issueKey, List<IssueField> customFields,
      String comment) throws BugtrackerAccessException {
        // Builds {fields: {...}} from the given fields, optionally adds a comment update, and
        // sends it with PUT; a status of 300 or more throws BugtrackerAccessException.
        JSONObject jsonMain = new JSONObject();
        JSONObject jsonFields = new JSONObject();
        try {
            for(IssueField field : customFields){
                // Only the first of each field's values is sent.
                Object value = field.fieldValues[0];
                // Option fields are sent as an object under the mapped id key, e.g. {"id":
                // "10021"} when that key maps to "id"; other string values are JSON-encoded and
                // non-strings are put unchanged.
                if(field.hasCustomFieldOptions()){
                    JSONObject jsonValue = new JSONObject();
                    JiraResponseConfig jsonKeyMapping = config.getResponse();
                    jsonValue.put(jsonKeyMapping.getJsonKeyMapping(ID),
                                  JsonUtil.toJsonEncoding((String) value));
                    value = jsonValue;
                }
                else{
                    if(value instanceof String){
                        value = JsonUtil.toJsonEncoding((String) value);
                    }
                }
                jsonFields.put(field.fieldID, value);
            }
            JiraResponseConfig jsonKeyMapping = config.getResponse();
            jsonMain.put(jsonKeyMapping.getJsonKeyMapping(FIELDS), jsonFields);
            if(comment != null && !comment.isEmpty()){
                addComment(jsonMain, comment);
            }
        } catch (JSONException e){
            // A JSON error stops before any request is sent; an encoding error, by contrast, is
            // only logged and the request is still sent with whatever was built.
            LOGGER.error("Error creating json request body for " + issueKey + ". Issue won't be updated.");
            return;
        } catch (UnsupportedEncodingException e) {
            LOGGER.error(String.valueOf(e), e);
        }

        CloseableHttpResponse response =
                callHttpPut(config.getApi().getIssueEndpoint(issueKey), jsonMain.toString());


        // callHttpPut returns a 3xx or 4xx response instead of throwing, so the status is checked
        // here.
        if(response.getStatusLine().getStatusCode() >= HTTP_MULT_CHOICE){
            LOGGER.error("response:" + response);
            throw new BugtrackerAccessException("Could not update issue <" + issueKey + ">");
        }
    }

    @Override
    public void logout() {
        // There is no session to end; the call has no effect.
        return;
    }

    /**
     * Sends {update: {components: [{remove: {id: componentId}}]}} with the configured key names;
     * the response is not inspected, so a 3xx or 4xx result is only logged by callHttpPut.
     */
    public void removeComponent(String issueKey, Integer componentId) throws BugtrackerAccessException {
        JSONObject jsonMain = new JSONObject();
        try {
            JSONObject jsonUpdate = new JSONObject();
            JSONArray jsonComponents = new JSONArray();
            JSONObject jsonComponent = new JSONObject();
            JiraResponseConfig jsonKeyMapping = config.getResponse();
            jsonComponent.put(jsonKeyMapping.getJsonKeyMapping(ID), componentId);

            JSONObject jsonRemove = new JSONObject();
            jsonRemove.put("remove", jsonComponent);
            jsonComponents.put(jsonRemove);
            jsonUpdate.put(jsonKeyMapping.getJsonKeyMapping(COMPONENTS), jsonComponents);
            jsonMain.put("update", jsonUpdate);
        } catch (JSONException e){
            LOGGER.error("Error creating json request body for " + issueKey + ". Components won't be deleted.");
            return;
        }

        callHttpPut(config.getApi().getIssueEndpoint(issueKey), jsonMain.toString());
    }
    //</editor-fold>
    //<editor-fold desc="Ctor">

    /**
     * Creates an instance without HTTP client and login handler.
     * @param config Configuration parameters.
     */
    public HttpClientBugtrackerAccess(JiraConfiguration config){
        // With client and loginHandler null, requests, isReady and requestLogin cannot be used;
        // only the JSON helpers work on such an instance.
        super(config);
        client = null;
        loginHandler = null;
    }

    /**
     * Constructor, configure REST access to JIRA server and establish login session.
     * @param config Configuration parameters.
     * @throws JSONException
     */
    public HttpClientBugtrackerAccess(
            JiraConfiguration config,
            String username,
            String pwd)
            throws JSONException {
        super(config);
        // The client must exist before the login handler is created, because the handler is given
        // a reference to it.
        client = HttpClients.createDefault();
        loginHandler = new BugtrackerLoginHandlerImpl(username, pwd, client, AbstractJiraAccess.config);
        // Logs in immediately; on failure the process exits, so this constructor only returns with
        // a ready instance.
        authenticateTrustful();
    }
    //</editor-fold>

    public void downloadAttachment(String uri, String filePath) throws BugtrackerAccessException, IOException {
        // A status of 300 or more throws with the status line; otherwise the body is streamed into
        // filePath, replacing any existing file there.
        try (CloseableHttpResponse response = callHttpGet(uri))
        {
            if (response.getStatusLine().getStatusCode() >= HTTP_MULT_CHOICE) {
                throw new BugtrackerAccessException("Could not download attachment <" + uri + ">: "
                                                      + response.getStatusLine());
            }
            try (FileOutputStream fos = new FileOutputStream(filePath)) {
                response.getEntity().writeTo(fos);
            }
        }
    }

    @Override
    public List<Issue> getIssuesFromJqlSearch(String query, int maxResults, int nbIssuesPerPage, long delay_ms)
      throws BugtrackerAccessException
    {
        // Delegates with no extra fields.
        return getIssuesFromJqlSearch(query, maxResults,nbIssuesPerPage, delay_ms, "");
    }

    public List<Issue> getIssuesFromJqlSearch(String query, int maxResults, int nbIssuesPerPage, long delay_ms, String jiraSpecificContent)
      throws BugtrackerAccessException
    {
        String encodedQuery;
        try {
            // The JQL text is URL-encoded with the configured default encoding before it goes into
            // the endpoint; an unknown encoding is logged and gives an empty list.
            encodedQuery = URLEncoder.encode(query, config.getApiParams().getDefaultEncoding());
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("failed to encode query <" + query + ">", e);
            return Collections.emptyList();
        }



        // A positive page size selects paging; zero or a negative value fetches at most maxResults
        // issues in a single request.
        if (nbIssuesPerPage > 0) {
            String jsonFields = getJsonRelevantFields();
            // Extra field names are appended after a comma to the standard field list from
            // getJsonRelevantFields.
            if(jiraSpecificContent != null && !jiraSpecificContent.isEmpty()) {
                jsonFields += "," + jiraSpecificContent;
            }
            String nPageURI = config.getApi()
              .getIssuesEndpoint(encodedQuery, nbIssuesPerPage, jsonFields);
            List<Issue> issues = new LinkedList<>();
            IntCounter total = new IntCounter(Integer.MAX_VALUE);
            int issuesRetrieved = 0;
            // Paging uses startAt = issues.size(), so each page starts after everything collected
            // so far, including null entries from unparseable issues. The total counter is never
            // updated because collectIssuesFromJSON gets null, so the loop ends on an empty or failed page
            // or once maxResults is reached. The limit is checked only after a whole page, so
            // maxResults 120 with 50 per page fetches startAt 0, 50 and 100, giving up to 150
            // issues.
            do {
                // The delay applies only between pages, after a page that returned issues.
                if (issuesRetrieved > 0) {
                    try {
                        Thread.sleep(delay_ms);
                    } catch (InterruptedException e) {
                        // stop paging and keep the interrupt status
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                String uri = nPageURI + "&startAt=" + issues.size();
                try {
                    LOGGER.info("Retrieving JIRA issues from <" + uri + ">...");
                    // The status is not checked; a body that is not valid search JSON ends the
                    // loop through the exception branch.
                    String response = EntityUtils.toString(callHttpGet(uri).getEntity());
                    LOGGER.info("Response of size " + response.length() + " received.");
                    issuesRetrieved =
                      collectIssuesFromJSON(new JSONObject(response), issues, null);
                    LOGGER.info("" + issuesRetrieved + " issues extracted.");
                } catch (IOException | JSONException e) {
                    LOGGER.error("JQL query <" + uri + "> failed:", e);
                    issuesRetrieved = 0;
                }
            } while (issuesRetrieved > 0 && issues.size() < total.intValue() && issues.size() < maxResults);
            return issues;
        } else {
            // maxResults serves as the page size of the one request, and the result holds whatever
            // that single page returns.
            String uri = config.getApi()
              .getIssuesEndpoint(encodedQuery, maxResults, getJsonRelevantFields());
            LOGGER.info("Retrieving JIRA issues from <" + uri + ">");
            try (CloseableHttpResponse response = callHttpGet(uri);) {
                String s = EntityUtils.toString(response.getEntity());
                LOGGER.info("Response of size " + s.length() + " received.");
                JSONObject jsonObject = new JSONObject(s);
                return json2IssueList(jsonObject);
            } catch (IOException | JSONException e) {
                LOGGER.error("JQL query <" + uri + "> failed:", e);
                return Collections.emptyList();
            }

        }
    }

    /**
     * Comma-separated list of response fields requested in searches. addBaseFields reads priority
     * with get and updated with getString, both of which throw when the key is absent, so those
     * names must stay in this list; custom fields are copied only if they are listed here.
     */
    protected String getJsonRelevantFields() {
        JiraResponseConfig jsonKeyMapping = config.getResponse();
        JiraFieldConfig jsonFieldMapping = config.getFields();
        JiraFieldConfig coreFields = config.getBasicFields();
        return jsonKeyMapping.getJsonKeyMapping(ID)
          + ","
          + jsonKeyMapping.getJsonKeyMapping(TIMETRACKING)
          + ","
          + coreFields.getFieldMapping(ORIGINAL_ESTIMATE_SECONDS)
          + ","
          + coreFields.getFieldMapping(REMAINING_ESTIMATE_SECONDS)
          + ","
          + coreFields.getFieldMapping(TIME_SPENT_SECONDS)
          + ","
          + jsonKeyMapping.getJsonKeyMapping(ASSIGNEE)
          + ","
          + jsonKeyMapping.getJsonKeyMapping(REPORTER)
          + ","
          + jsonFieldMapping.getFieldMapping(TESTER)
          + ","
          + jsonFieldMapping.getFieldMapping(TESTER2)
          + ","
          + jsonKeyMapping.getJsonKeyMapping(COMPONENTS)
          + ","
          + jsonKeyMapping.getJsonKeyMapping(STATUS)
          + ","
          + jsonKeyMapping.getJsonKeyMapping(RESOLUTION)
          + ","
          + jsonKeyMapping.getJsonKeyMapping(RESOLUTIONDATE)
          + ","
          + jsonKeyMapping.getJsonKeyMapping(STATUS)
          + ","
          + jsonKeyMapping.getJsonKeyMapping(PRIORITY)
          + ","
          + jsonKeyMapping.getJsonKeyMapping(UPDATED)
          + ","
          + jsonFieldMapping.getFieldMapping(SEARCH_TEXT)
          + ","
          + jsonFieldMapping.getFieldMapping(CLASSIFICATION)
          + ","
          + jsonFieldMapping.getFieldMapping(JiraField.TARGET_CODES)
          + ","
          + jsonFieldMapping.getFieldMapping(JiraField.TARGET_IDENTS)
          + ","
          + jsonFieldMapping.getFieldMapping(JiraField.TARGET_INTERVAL)
          + ","
          + jsonFieldMapping.getFieldMapping(JiraField.EXCLUSION_CODES)
          + ","
          + jsonFieldMapping.getFieldMapping(JiraField.EXCLUSION_INTERVAL)
          + ","
          + jsonFieldMapping.getFieldMapping(JiraField.EXCLUSION_IDENTS)
          + ","
          + jsonFieldMapping.getFieldMapping(JiraField.CLIENT_ID)
          + ","
          + jsonFieldMapping.getFieldMapping(JiraField.DEGREE_OF_COMPLETION)
          ;
    }


    /**
     * Try to progress to the wanted target status on the issue. If required, first change assignee of the issue and
     * enter the comment.
     * @param issue The issue to modify
     * @param customFields The fields to set along with the transition, may be null
     * @param comment The comment text to enter
     * @param transitionId int representation of action id
     * @param assigneeAccountId The id of the new assignee, ignored if null or empty.
     * @param remainingEstimateSeconds The new estimate of the remaining time. It is only set if it is positive and
     * greater than the current remaining estimate of the issue.
     * @return always true
     * @throws BugtrackerAccessException
     */
    @Override
    protected boolean progressWorkflowAction(Issue issue, List<IssueField> customFields, String comment, int transitionId,
                                             String assigneeAccountId, int remainingEstimateSeconds)
            throws BugtrackerAccessException
    {
        // Builds one POST body holding the optional comment, the optional fields and assignee, and
        // the transition, e.g. {update: {comment: [...]}, fields: {...}, transition: {id: "31"}},
        // and posts it to the transitions endpoint; the remaining estimate goes in a separate PUT
        // afterwards.
        String transitions = config.getApi().getTransitions(issue.getKey());

        JSONObject jsonMain = new JSONObject();

        try {
            if (comment != null && !comment.isEmpty()) {
                addComment(jsonMain, comment);
            }

            // && binds tighter than ||, so fields are added when the list is non-empty or whenever
            // an assignee id is given; an empty assignee string still adds an empty fields section
            // without an assignee.
            if (customFields != null && !customFields.isEmpty() || assigneeAccountId != null) {
                addCustomFields(jsonMain, customFields, assigneeAccountId);
            }

            addTransition(jsonMain, transitionId);

            // The POST result is discarded; callHttpPost logs a 3xx or 4xx answer and returns
            // null, so a rejected transition does not stop this method.
            callHttpPost(transitions, jsonMain.toString());
        } catch (JSONException e) {
            LOGGER.error("retrieved json file is not valid.", e);
            throw new BugtrackerAccessException(e);
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only logged: nothing is posted, yet the estimate step below
            // still runs.
            LOGGER.error("the rest call (POST) is using a not valid encoding", e);
        }

        // The remaining estimate is only ever raised: with a current 3600 and a requested 7200 it
        // is set, with a requested 1800 it is left; the -1 arguments leave original estimate and
        // time spent untouched.
        if (remainingEstimateSeconds > 0 && issue.getRemainingEstimateSeconds() < remainingEstimateSeconds) {
            setTimetracking(issue.getKey(), -1, remainingEstimateSeconds, -1);
        }

        return true;
    }

    protected void addTransition(JSONObject jsonMain, int transitionId) throws JSONException {
        JSONObject jsonTransition = new JSONObject();
        // The transition id is sent as a string, e.g. 31 gives {"id": "31"} when the id key maps
        // to "id".
        jsonTransition.put(config.getResponse().getJsonKeyMapping(ID), String.valueOf(transitionId));
        jsonMain.put(config.getResponse().getJsonKeyMapping(JiraResponseKey.TRANSITION), jsonTransition);
    }

    /**
     * Update plan, remaining and spent time values.
     * @param issueKey
     * @param originalEstimateSeconds The original time estimation in sec, is ignored if negative.
     * @param remainingEstimateSeconds The new remaining time estimation, is ignored if negative.
     * @param timeSpentSeconds The new time spent, is ignored if negative.
     * @throws BugtrackerAccessException
     */
    public void setTimetracking(String issueKey,
                                int originalEstimateSeconds,
                                int remainingEstimateSeconds,
                                int timeSpentSeconds)
                                    throws BugtrackerAccessException
    {
        // Builds {fields: {timetracking: {...}}} containing only the non-negative values; with all
        // three negative an empty timetracking object is sent.
        JSONObject jsonMain = new JSONObject();
        JSONObject jsonFields = new JSONObject();
        JiraFieldConfig jsonFieldMapping = config.getBasicFields();
        try {
            JSONObject json = new JSONObject();

            // Zero passes this check and is sent as an empty string, since
            // convertToJiraTimeFormat(0) returns "".
            if (originalEstimateSeconds >= 0) {
                json.put(jsonFieldMapping.getFieldMapping(ORIGINAL_ESTIMATE),
                        convertToJiraTimeFormat(originalEstimateSeconds));
            }

            if (remainingEstimateSeconds >= 0) {
                json.put(jsonFieldMapping.getFieldMapping(REMAINING_ESTIMATE),
                        convertToJiraTimeFormat(remainingEstimateSeconds));
            }

            if (timeSpentSeconds >= 0) {
                json.put(jsonFieldMapping.getFieldMapping(TIME_SPENT),
                        convertToJiraTimeFormat(timeSpentSeconds));
            }
            jsonFields.put(config.getResponse().getJsonKeyMapping(TIMETRACKING), json);
            jsonMain.put(config.getResponse().getJsonKeyMapping(FIELDS), jsonFields);

        } catch (JSONException e){
            LOGGER.error("Error creating json request body for " + issueKey + ". Issue won't be updated.");
            return;
        }
        // The PUT result is not checked; callHttpPut logs a 3xx or 4xx answer.
        callHttpPut(config.getApi().getIssueEndpoint(issueKey), jsonMain.toString());

    }

    /**
     * Breaks seconds into Jira duration units using working time, 8-hour days and 5-day weeks,
     * e.g. 30000 gives 1d (28800) plus 20m (1200), that is "1d 20m ". Each part carries a trailing
     * space, so the result can end with one.
     */
    protected static String convertToJiraTimeFormat(int timeInSeconds) {
        StringBuilder builder = new StringBuilder();

        int min = 60;
        int hours = min * 60;
        int days = hours * 8; // one day is 8h
        int weeks = days * 5; // one week is 5 days

        int rest = timeInSeconds;

        // Each check uses >, so a value exactly equal to a unit drops to the next smaller one:
        // 3600 gives "60m " and 60 gives "60s".
        if(rest > weeks) {
            int restWeeks = rest / weeks;
            rest %= weeks;
            builder.append(restWeeks + "w ");
        }


        if(rest > days) {
            int restDays = rest / days;
            rest %= days;
            builder.append(restDays + "d ");
        }

        if (rest > hours) {
            int restHours = rest / hours;
            rest %= hours;
            builder.append(restHours + "h ");
        }

        if (rest > min) {
            int restMinutes = rest / min;
            rest %= min;
            builder.append(restMinutes + "m ");

        }

        if (rest > 0) {
            builder.append(rest + "s");
        }


        return builder.toString();
    }

    /**
     * Writes a fields section holding each field's first value, with strings JSON-encoded, plus
     * the assignee as an object under the mapped account id key when the id is non-empty.
     */
    protected void addCustomFields(JSONObject jsonMain, List<IssueField> newCustomFields, String assigneeAccountId) throws JSONException, UnsupportedEncodingException {

        JSONObject jsonFields = new JSONObject();

        if(newCustomFields != null) {
            for (IssueField field : newCustomFields) {
                Object value = field.fieldValues[0];
                if(value instanceof String) {
                    value = JsonUtil.toJsonEncoding((String) value);
                }
                jsonFields.put(field.fieldID, value);
            }
        }

        JiraResponseConfig jsonKeyMapping = config.getResponse();
        if(assigneeAccountId != null && !assigneeAccountId.isEmpty()){
            JSONObject jsonAssignee = new JSONObject();
            jsonAssignee.put(jsonKeyMapping.getJsonKeyMapping(ACCOUNT_ID), assigneeAccountId);
            jsonFields.put(jsonKeyMapping.getJsonKeyMapping(ASSIGNEE), jsonAssignee);
        }
        // put replaces any fields key that jsonMain already had.
        jsonMain.put(jsonKeyMapping.getJsonKeyMapping(FIELDS), jsonFields);
    }


    /**
     * Add an update-section for posting a comment with a REST call
     * @param jsonMain the updated data object
     * @param comment the comment to be added
     * @throws JSONException
     * @throws UnsupportedEncodingException if the comment cannot be converted into json-compliant text representation
     */
    protected static void addComment(JSONObject jsonMain, String comment) throws JSONException, UnsupportedEncodingException {
        // The comment text is JSON-encoded before it is stored.
        String encodedComment = JsonUtil.toJsonEncoding(comment);
        // append stores the comment operation inside an array, giving {update: {comment: [{add:
        // {body: text}}]}}; put replaces any update section already on jsonMain.
        jsonMain.put("update", new JSONObject().append("comment", new JSONObject().put("add", new JSONObject().put("body", encodedComment))));
    }


    /**
     * Wraps a single id under the configured id key, e.g. "10000" gives {"id": "10000"} when that
     * key maps to "id".
     */
    protected JSONObject createIdObject(String id) throws JSONException {
        return createObject(config.getResponse().getJsonKeyMapping(ID), id);
    }

    private JSONObject createObject(String name, String id) throws JSONException {
        JSONObject j = new JSONObject();
        j.put(name, id);
        return j;
    }


    /**
     * Make url from host and issue key
     * @param id e.g. SEG-123
     * @param host the base url of the jira server
     * @return the URI of the jira ticket, e.g.
     * https://jira.example/jira/browse/SEG-123, or null if host and id form no valid URI
     */
    public static URI getUrlToJiraTicket(String id, String host) {
        String host2 = host + "/browse/"+ id;
        URI uri;
        try {
            uri = new URI(host2);
        } catch (URISyntaxException e) {
            LOGGER.error("the proposed url value cannot be used to create an URI", e);
            uri = null;
        }
        return uri;
    }

    /**
     * Returns a map from field id to a map of option value to option id, built from the issue's
     * edit metadata for every field that lists allowed values; any failure is logged and returns
     * what was built so far, possibly empty.
     */
    @Override
    public Map<String, Map<String, String>> getCustomFieldOptions(String issueId) {
        JiraResponseConfig jsonKeyMapping = config.getResponse();
        Map<String, Map<String, String>> fieldId2Name2Id = new HashMap<>();
        try (CloseableHttpResponse response = callHttpGet(config.getApi().getIssueEditMeta(issueId));) {
            // A status of 300 or more gives an empty map.
            if(response.getStatusLine().getStatusCode() < HTTP_MULT_CHOICE) {
                JSONObject jsonBody = new JSONObject(EntityUtils.toString(response.getEntity()));
                JSONObject fields = (JSONObject) jsonBody.get(jsonKeyMapping.getJsonKeyMapping(FIELDS));
                Iterator it = fields.keys();
                while(it.hasNext()){
                    String fieldId = (String) it.next();
                    JSONObject field = (JSONObject) fields.get(fieldId);
                    if(field.has(config.getResponse().getJsonKeyMapping(ALLOWED_VALUES))) {
                        Map<String, String> name2Id = fieldId2Name2Id.get(fieldId);
                        if(name2Id == null){
                            name2Id = new HashMap<>();
                            fieldId2Name2Id.put(fieldId, name2Id);
                        }
                        JSONArray allowedValues = field.getJSONArray(jsonKeyMapping.getJsonKeyMapping(ALLOWED_VALUES));
                        for(int a = 0;a < allowedValues.length();a++){
                            JSONObject allowedValue = (JSONObject) allowedValues.get(a);
                            // Entries missing either a value or an id are skipped; both must be
                            // strings or the cast fails.
                            if(allowedValue.has(jsonKeyMapping.getJsonKeyMapping(VALUE))
                                && allowedValue.has(jsonKeyMapping.getJsonKeyMapping(ID))
                            ){
                                String o1 = (String)allowedValue.get(jsonKeyMapping.getJsonKeyMapping(VALUE));
                                String o2 = (String)allowedValue.get(jsonKeyMapping.getJsonKeyMapping(ID));
                                // A repeated option value keeps the last id.
                                name2Id.put(o1, o2);
                            }
                        }
                    }
                }
            }
        } catch (BugtrackerAccessException e) {
            LOGGER.error("cannot access bugtracker", e);
        } catch (JSONException e) {
            LOGGER.error("retrieved json file is not valid.", e);
        } catch (IOException e) {
            LOGGER.error("cannot retrieve called" + issueId + "get response", e);
        }
        return fieldId2Name2Id;
    }

    @Override
    public boolean isReady(){
        // Needs a login handler, which the config-only constructor does not create.
        return loginHandler.isReady();
    }

    @Override
    public Map<String, String> getStatusIds(){
        // Maps each status's untranslatedName to its id.
        return getValueById(callHttpGetJsonArray(config.getApi().getStatus()), "untranslatedName", "id");
    }

    @Override
    public Map<String, String> getCustomFieldIds(){
        // Maps each field's name to its key; duplicate names keep the last key.
        return getValueById(callHttpGetJsonArray(config.getApi().getFields()), "name" , "key");
    }

    @Override
    public String getOption(String optionId){
        // A failed request gives an empty object, which has no "value", so the resulting
        // JSONException surfaces as RuntimeException.
        JSONObject option = callHttpGetJsonObject(config.getApi().getOption(optionId));
        try {
            return getOptionName(option);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * String.valueOf also handles non-string values, e.g. a number 5 gives "5".
     */
    private static String getOptionName(JSONObject jsonOption) throws JSONException {
        return String.valueOf( jsonOption.get("value"));
    }

    @Override
    public Map<String, String> getIssueTypes(){
         // Maps each issue type's name to its id.
         return getValueById(callHttpGetJsonArray(config.getApi().getIssueTypes()), "name", "id");
    }

    @Override
    public Map<String, String> getPriorities(){
        // Maps each priority's name to its id.
        return getValueById(callHttpGetJsonArray(config.getApi().getPriorities()), "name", "id");
   }

    @Override
    public Map<String, String>  getComponents(String projectId) {
        // Maps each component name of the given project to its id.
        return getValueById(callHttpGetJsonArray(config.getApi().getComponents(projectId)), "name", "id");
    }

    /**
     * Maps one attribute to another over every object in the array, e.g. [{name:"High",id:"2"}]
     * with ("name","id") gives {High=2}. Later entries replace earlier ones with the same key, an
     * empty array gives an empty map, and a missing attribute or a non-object element raises
     * RuntimeException wrapping the JSONException.
     */
    private static Map<String, String> getValueById(JSONArray jarr, String keyAttributeName, String valueAttributeName) {
        try {
            Map<String, String> map = new HashMap<>();
            final int len = jarr.length();
            for (int i = 0; i < len; i++) {
                JSONObject jobj = jarr.getJSONObject(i);
                map.put(String.valueOf(jobj.get(keyAttributeName)), String.valueOf(jobj.get(valueAttributeName)));
            }
            return map;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
