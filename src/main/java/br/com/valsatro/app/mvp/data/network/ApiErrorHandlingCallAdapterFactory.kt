/*
 * Wraps Retrofit's RxJava2 call adapter so that each Single produced for a service method has its
 * errors replaced by ApiExceptionMapper's result. get asks the RxJava2 factory for an adapter and
 * wraps it. The wrapper reports the same response type and changes only the error path.
 */
package br.com.valsatro.app.mvp.data.network

import io.reactivex.Single
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.lang.reflect.Type

class ApiErrorHandlingCallAdapterFactory : CallAdapter.Factory() {

    companion object {
        fun create(): CallAdapter.Factory {
            return ApiErrorHandlingCallAdapterFactory()
        }
    }

    private val original = RxJava2CallAdapterFactory.create()

    @Suppress("UNCHECKED_CAST")
    override fun get(returnType: Type?, annotations: Array<out Annotation>?, retrofit: Retrofit?): CallAdapter<in Any, out Any>? {
        return RxCallAdapterWrapper(original.get(returnType!!, annotations!!, retrofit!!) as CallAdapter<in Any, out Any>)
    }

    private class RxCallAdapterWrapper(private val wrapped: CallAdapter<in Any, out Any>) : CallAdapter<Any, Single<Any>> {

        override fun responseType(): Type {
            return wrapped.responseType()
        }

        @Suppress("UNCHECKED_CAST")
        override fun adapt(call: Call<Any>): Single<Any> {
            val single = wrapped.adapt(call) as Single<Any>

            // onErrorResumeNext swaps a failure for a new error Single carrying the mapped
            // throwable, while successful values pass through untouched.
            return single.onErrorResumeNext { e -> Single.error(ApiExceptionMapper.map(e)) }
        }
    }
}
