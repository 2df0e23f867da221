package o;

/**
 * Api call that forwards its execution to the executor of its builder.
 */
final  class ForwardingApiCall extends ApiMethod {
	final ApiMethod.Builder builder;

	ForwardingApiCall(ApiMethod.Builder builder, com.google.android.gms.common.Feature[] features, boolean autoResolve, int requestCode) {
		super(features,autoResolve,requestCode);
		this.builder = builder;
	}

	@Override
	protected final void doExecute(Api.Client client, TaskCompletionSource taskCompletionSource) {
		// All work goes to the builder's executor, and this call adds no handling of its own.
		ApiMethod.Builder.getExecutor(this.builder).execute(client, taskCompletionSource);
	}
}
