package de.cyverix.app.push

import com.amazonaws.auth.CognitoCredentialsProvider
import com.amazonaws.regions.Regions

/** The app's AWS access: SNS topics and endpoints in REGION with Cognito's guest credentials. */
object AWSUtils : AWSUtilsBase {
    val REGION: Regions = Regions.EU_CENTRAL_1
    const val IDENTITY_POOL_ID: String = "eu-central-1:00000000-0000-0000-0000-000000000000"

    @Volatile
    override var credentialsProvider: CognitoCredentialsProvider? = null
    override var environmentName: String = ""
}
