package com.lornera.chenjunwuliu.domain;

/**
 * 通用的解析实体，用于不需要解析内容的接口
 */
public class BaseParserBean {
}
