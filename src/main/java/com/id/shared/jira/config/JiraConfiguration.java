/*
 * Builds and holds one instance of every JIRA configuration piece for a chosen environment,
 * handing them out through getters that return the same objects on each call. The environment
 * picks test or production implementations for classification, fields, issue types, project,
 * priorities and status; the other pieces are shared across environments. Some pieces depend on
 * others: the account config reads the environment, and the API config is built from the project
 * config. The login handler, for example, reads the project's environment URI and the API's issue
 * endpoint from here.
 */
package com.id.shared.jira.config;

import com.id.shared.jira.prod.JiraApiConfigImpl;
import com.id.shared.jira.prod.JiraClassificationConfigProdImpl;
import com.id.shared.jira.prod.JiraFieldConfigProdImpl;
import com.id.shared.jira.prod.JiraIssueTypeConfigProdImpl;
import com.id.shared.jira.prod.JiraPrioConfigProdImpl;
import com.id.shared.jira.prod.JiraProjectConfigProdImpl;
import com.id.shared.jira.prod.JiraStatusConfigProdImpl;
import com.id.shared.jira.test.JiraClassificationConfigTestImpl;
import com.id.shared.jira.test.JiraFieldConfigTestImpl;
import com.id.shared.jira.test.JiraIssueTypeConfigTestImpl;
import com.id.shared.jira.test.JiraPrioConfigTestImpl;
import com.id.shared.jira.test.JiraProjectConfigTestImpl;
import com.id.shared.jira.test.JiraStatusConfigTestImpl;

/**
 * Umbrella config class for all JIRA related configurations.
 *
 */
public class JiraConfiguration {

    private final JiraEnvironment env;

    /**
     * All fields are final and set once in the constructor, so one configuration never switches
     * environment.
     */
    private final JiraResolutionConfig resolution;
    private final JiraStatusConfig status;
    private final JiraTransitionConfig transitions;
    private final JiraAccountConfig account;
    private final JiraApiConfig api;
    private final JiraFieldConfig fields;
    private final JiraProjectConfig project;
    private final JiraResponseConfig response;
    private final MantisStatusConfig mantisStatus;
    private final JiraPrioConfig prio;
    private final JiraIssueTypeConfig issueType;
    private final JiraClassificationConfig classification;
    private final JiraApiParameter apiParams;
    /**
     * Declared as the concrete class rather than an interface, and the same for both environments.
     */
    private final JiraFieldConfigBasicImpl basicFields;
    private final JiraComponentConfig components;


    /**
     * A null envIn throws NullPointerException; any value other than TEST, which in
     * JiraEnvironment is only PRODUCTION, takes the production branch. Constructing also runs
     * JiraAccountManager's service-account lookup through JiraAccountConfigImpl.
     */
    public JiraConfiguration(JiraEnvironment envIn){

        if(envIn.equals(JiraEnvironment.TEST)){
            this.classification = new JiraClassificationConfigTestImpl();
            this.fields = new JiraFieldConfigTestImpl();
            this.issueType = new JiraIssueTypeConfigTestImpl();
            this.project = new JiraProjectConfigTestImpl();
            this.prio = new JiraPrioConfigTestImpl();
            this.status = new JiraStatusConfigTestImpl();
        } else{
            this.classification = new JiraClassificationConfigProdImpl();
            this.fields = new JiraFieldConfigProdImpl();
            this.issueType = new JiraIssueTypeConfigProdImpl();
            this.prio = new JiraPrioConfigProdImpl();
            this.project = new JiraProjectConfigProdImpl();
            this.status = new JiraStatusConfigProdImpl();
        }
        // Assigned before the account config below, which reads this.env.
        this.env = envIn;
        this.resolution = new JiraResolutionConfigImpl();
        this.transitions = new JiraTransitionConfigImpl();
        this.mantisStatus = new MantisStatusConfigImpl();
        this.response = new JiraResponseConfigImpl();
        this.apiParams = new JiraApiParameterImpl();
        this.basicFields = new JiraFieldConfigBasicImpl();
        this.account = new JiraAccountConfigImpl(this.env);
        // Needs project, set in the branch above, so it must stay after that branch.
        this.api = new JiraApiConfigImpl(project);
        this.components = new JiraComponentConfigImpl();
    }


    public JiraClassificationConfig getClassification() {
        return classification;
    }

    public JiraResolutionConfig getResolution(){
        return this.resolution;
    }

    public JiraStatusConfig getStatus(){
        return this.status;
    }

    public MantisStatusConfig getMantisStatus(){
        return this.mantisStatus;
    }

    public JiraPrioConfig getPrio(){
        return this.prio;
    }

    public JiraTransitionConfig getTransitions(){
        return this.transitions;
    }

    public JiraAccountConfig getAccount(){ return this.account; }

    public JiraApiConfig getApi(){ return this.api; }

    public JiraFieldConfig getFields(){ return this.fields; }

    public JiraProjectConfig getProject(){ return this.project; }

    public JiraResponseConfig getResponse(){ return this.response; }

    public JiraIssueTypeConfig getIssueType(){ return this.issueType; }

    public JiraEnvironment getEnv() { return this.env; }

    public JiraApiParameter getApiParams() {
        return this.apiParams;
    }

    /**
     * Returns the concrete type, so callers depend on JiraFieldConfigBasicImpl directly.
     */
    public JiraFieldConfigBasicImpl getBasicFields() { return this.basicFields; }

    public JiraComponentConfig getComponents() { return this.components; }
}
