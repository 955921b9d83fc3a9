package com.brirora.ldz.shanghai.model;

/**
 * Unlike the reply models, it has no status or result: just a question id and two answer strings.
 */
public class SendData {

    public String timuId;
    public String userAnswer;
    public String inputAnswer;
}
