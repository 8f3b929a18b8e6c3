/*
 * Declares one parameterless request to the /config-web/domain-config path that returns an
 * AcGetInitHostResponse inside an AcResponseWrapper. Annotations tag it with AcIgnoreInterceptor
 * and encryption version v1, and @Keep protects it from shrinking.
 */
package com.oplus.account.netrequest.service;

import androidx.annotation.Keep;

import com.oplus.account.netrequest.annotation.AcIgnoreIntercept;
import com.oplus.account.netrequest.annotation.AcNeedEncrypt;
import com.oplus.account.netrequest.bean.AcGetInitHostResponse;
import com.oplus.account.netrequest.bean.AcResponseWrapper;
import com.oplus.account.netrequest.intercepter.AcIgnoreInterceptor;

import n3.o_2;

import retrofit2.d;

@Keep
public interface AcInnerRequestService {
    @AcIgnoreIntercept(AcIgnoreInterceptor.class)
    @AcNeedEncrypt(version = "v1")
    @o_2("/config-web/domain-config")
    d<AcResponseWrapper<AcGetInitHostResponse, Object>> requestInitHostConfig();
}
