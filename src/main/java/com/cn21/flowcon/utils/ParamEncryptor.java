package com.cn21.flowcon.utils;

import com.cn21.openapi.util.helper.XXTea;

import java.io.UnsupportedEncodingException;

/**
 * 开放平台请求参数(paras)的加密：XXTEA，密钥为十六进制文本，结果为十六进制文本。
 */
public class ParamEncryptor {

	public String encrypt(String paras, String charset, String hexKey) throws UnsupportedEncodingException {
		return XXTea.encrypt(paras, charset, hexKey);
	}
}
