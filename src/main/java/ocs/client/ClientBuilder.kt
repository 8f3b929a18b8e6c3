/*
 * Concrete builder typed to Api.Client with NoOptions, used by OcsClient's API.
 */
package ocs.client

import com.oplus.ocs.base.common.api.Api

class ClientBuilder : Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>()
