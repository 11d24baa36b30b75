package com.ralvavan.dp.reader.model.layoutelements.quizz;

import com.ralvavan.dp.reader.layoutelements.webview.server.QuizzWebServer;

import java.io.Serializable;

/**
 * How a quiz reaches its back end: the back end's address and the reader's credentials, which the
 * quiz server on this device uses for the quiz page.
 */
public class QuizzConnectionData implements Serializable {

    private final String endPoint;
    private final String userName;
    private final String password;

    public QuizzConnectionData(String endPoint, String userName, String password) {
        this.endPoint = endPoint;
        this.userName = userName;
        this.password = password;
    }

    /**
     * @return the query that tells the quiz page where the quiz server listens
     */
    public String getQuizzConnectionParams() {
        return "?server=http://localhost:" + QuizzWebServer.PORT + "/";
    }

    public String getEndPoint() {
        return endPoint;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
