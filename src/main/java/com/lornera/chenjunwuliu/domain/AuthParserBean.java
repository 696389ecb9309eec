package com.lornera.chenjunwuliu.domain;

/**
 * 鉴权接口解析
 */
public class AuthParserBean {

}
