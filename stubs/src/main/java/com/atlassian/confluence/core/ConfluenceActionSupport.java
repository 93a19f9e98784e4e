// Stand-in for Confluence's API: the base of its web actions, on the real Struts 2 ActionSupport.
package com.atlassian.confluence.core;

import com.opensymphony.xwork2.ActionSupport;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ConfluenceActionSupport extends ActionSupport {
    private static ResourceBundle i18n;

    /**
     * Errors go to the action's errors and successes to its messages, which a view lists as
     * actionErrors and actionMessages.
     */
    protected final transient MessageHolder messageHolder = new MessageHolder();

    /**
     * Set by the host to the i18n bundle that the plug-in's descriptor names.
     */
    public static void setI18n(ResourceBundle bundle) {
        i18n = bundle;
    }

    public String doDefault() throws Exception {
        return INPUT;
    }

    /**
     * The text of the key in the plug-in's i18n bundle, or the key itself where there is none.
     */
    @Override
    public String getText(String key) {
        try {
            return i18n == null ? key : i18n.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public class MessageHolder {
        public void addActionError(String message) {
            ConfluenceActionSupport.this.addActionError(message);
        }

        public void addActionSuccess(String message) {
            addActionMessage(message);
        }
    }
}
