package com.id.shared.jira.config;

import com.id.shared.jira.BugtrackerLoginHandler;

import java.io.IOException;
import java.util.Base64;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic-authentication handler. The header is built once from the user name and password, and
 * login is checked by fetching one issue.
 */
public class BugtrackerLoginHandlerImpl implements BugtrackerLoginHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(BugtrackerLoginHandlerImpl.class);
    private final String userName;
    private final String passwordString;
    private final CloseableHttpClient client;
    private final JiraConfiguration config;
    /**
     * Per instance, so a login with other credentials does not count for this one.
     */
    private boolean isTestSuccessful = false;
    protected String authorizationHeader;


    public BugtrackerLoginHandlerImpl(String usernameIn, String password, CloseableHttpClient clientIn, JiraConfiguration myconfig) {

        this.userName = usernameIn;
        this.passwordString = password;
        this.client = clientIn;
        this.config = myconfig;
        setBasicAuthentication();
    }

    /**
     * True only for a status below 300. Redirects, error statuses and IOException return false and
     * leave the flag unchanged.
     */
    public boolean requestLogin() {

        final String bugTrackerUri = this.config.getProject().getEnvUri();

            HttpGet httpGet;
            try {
                httpGet = new HttpGet(this.config.getApi().getIssueEndpoint("SEG-7154"));
                addDefaultHeaders(httpGet);
                try (CloseableHttpResponse response = client.execute(httpGet)) {
                StatusLine status = response.getStatusLine();
                EntityUtils.consume(response.getEntity());
                if (status.getStatusCode() >= 300) {
                    LOGGER.error("Login not successful for user {} at  {}, http status: {}", userName, bugTrackerUri,
                            status);
                    return false;
                }
                }
            } catch (IOException e) {
                LOGGER.error("Failed to login to " + userName + " at " + bugTrackerUri, e);
                return false;
            }
         isTestSuccessful = true;
        return true;
    }

    private void setBasicAuthentication(){
        // Example: user "a" and password "b" give "a:b", sent as "Basic YTpi". The bytes come from
        // the platform default charset.
        authorizationHeader = "Basic " + Base64.getEncoder()
                .encodeToString((this.userName + ":"+ this.passwordString).getBytes());
    }

    /**
     * Add mandatory headers to the given http commands.
     *
     * @param command
     *            to be filled
     */
    public void addDefaultHeaders(HttpRequestBase command) {
        command.setHeader("Content-Type", "application/json");
        // The constructor always sets the header, so it can only be null here if a subclass clears
        // the protected field.
        if(this.authorizationHeader != null){
            command.setHeader(HttpHeaders.AUTHORIZATION, this.authorizationHeader);
        } else{
            LOGGER.error("Authorization header is not set!");
        }
    }

    /**
     * @return true if a test of login was successful already, false otherwise
     */
    public boolean isReady(){ return isTestSuccessful; }

    // nothing to release for basic authentication
    public void logout(){}
}
