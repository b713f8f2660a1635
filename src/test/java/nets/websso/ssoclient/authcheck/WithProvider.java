package nets.websso.ssoclient.authcheck;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import ssoprovider.SSOProviderStub;

/** Runs the stand-in SSO provider of stubs/ for the tests of a class. */
abstract class WithProvider {
	static SSOProviderStub provider;

	@BeforeAll
	static void startProvider() throws Exception {
		provider = SSOProviderStub.start();
	}

	@AfterAll
	static void stopProvider() {
		provider.stop();
	}
}
