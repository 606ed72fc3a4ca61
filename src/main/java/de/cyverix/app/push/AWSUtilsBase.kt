/*
 * Wraps Amazon SNS push-notification calls behind an interface whose implementers hold a Cognito
 * credentials provider and an environment name. init must run first: it turns the stored app
 * environment into the name used in every topic name and sets the provider. Each SNS operation
 * then builds a fresh client from those credentials. A device token becomes an endpoint, and that
 * endpoint is subscribed to topics. Failures, including a call made before init, are logged and
 * returned as null or false instead of thrown.
 */
package de.cyverix.app.push

import android.content.Context
import android.os.Build
import android.util.Log

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.auth.CognitoCredentialsProvider
import com.amazonaws.regions.RegionUtils
import com.amazonaws.services.sns.AmazonSNSClient
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest
import com.amazonaws.services.sns.model.DeleteEndpointRequest

import de.cyverix.app.common.AppConstants
import de.cyverix.app.common.SharedPrefsManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

interface AWSUtilsBase {
    /**
     * Stays null until init assigns it, and createSNSClient refuses to build a client while it or
     * its credentials are null.
     */
    var credentialsProvider: CognitoCredentialsProvider?
    var environmentName: String

    companion object {
        const val TAG: String = "MIKA-WRAT-1896-AWSUtils"
    }

    /**
     * Builds a new client on every call from the current credentials and the region in
     * AWSUtils.REGION. Its IllegalStateException is a RuntimeException, so the public methods
     * catch it like any SNS error.
     */
    private fun createSNSClient(): AmazonSNSClient {
        if (credentialsProvider?.credentials == null) {
            throw IllegalStateException("Call AWSUtils.init() first")
        }
        return AmazonSNSClient(credentialsProvider!!.credentials).apply {
            setRegion(RegionUtils.getRegion(AWSUtils.REGION.getName()))
        }
    }

    fun createTopic(topicName: String): String? {
        Log.v(TAG, "CreateTopic('$topicName')")
        return try {
            createSNSClient().createTopic(topicName)?.topicArn
        } catch (e: RuntimeException) {
            Log.e(TAG, "FAILED: CreateTopic('$topicName')\n'${e.message}'", e)
            null
        }
    }

    /**
     * Each topic name joins the prefix, the environment name, a kind and two ids. For "staging",
     * meeting "42" and participant "7", this gives the prefix followed by "staging-favorite-42-7".
     */
    fun getTopicNameForFavorite(meetingId: String, participantId: String): String {
        return "${AppConstants.AWS_TOPIC_PREFIX}$environmentName-favorite-$meetingId-$participantId"
    }

    /**
     * News topics put the module name before the meeting id, so module "agenda" and meeting "42"
     * in staging give the prefix followed by "staging-news-agenda-42".
     */
    fun getTopicNameForNews(meetingId: String, moduleName: String): String {
        return "${AppConstants.AWS_TOPIC_PREFIX}$environmentName-news-$moduleName-$meetingId"
    }

    fun getTopicNameForPaidFavorite(meetingId: String, participantId: String): String {
        return "${AppConstants.AWS_TOPIC_PREFIX}$environmentName-paidfavorite-$meetingId-$participantId"
    }

    fun getTopicNameForParticipant(meetingId: String, participantId: String): String {
        return "${AppConstants.AWS_TOPIC_PREFIX}$environmentName-participant-$meetingId-$participantId"
    }

    fun getTopicNameForParticipantNews(meetingId: String, moduleName: String): String {
        return "${AppConstants.AWS_TOPIC_PREFIX}$environmentName-participantnews-$moduleName-$meetingId"
    }

    fun init(context: Context) {
        Log.d(TAG, "Initializing...")

        // The when covers the three environments, so each maps to exactly one name.
        environmentName = when (SharedPrefsManager.getAppEnvironment(context)) {
            AppConstants.AppEnvironmentEnum.TEST -> "testing"
            AppConstants.AppEnvironmentEnum.STAGE -> "staging"
            AppConstants.AppEnvironmentEnum.PROD -> "production"
        }

        // The credentials provider is created off the main thread; init returns once it is set
        runBlocking(Dispatchers.IO) {
            credentialsProvider = CognitoCachingCredentialsProvider(context, AWSUtils.IDENTITY_POOL_ID, AWSUtils.REGION)
        }
    }

    fun registerDeviceEndpoint(fcmToken: String, userData: String?): String? {
        Log.v(TAG, "RegisterDeviceEndpoint('${fcmToken.substring(0, 50)}', '$userData')")
        return try {
            CreatePlatformEndpointRequest().apply {
                token = fcmToken
                platformApplicationArn = "arn:aws:sns:eu-central-1:<AWS_ACCOUNT_ID>:app/GCM/de.cyverix.austrianwomensrun"
                // The endpoint label is "manufacturer:model", with ":userData" appended only when
                // userData is non-blank.
                customUserData =
                    if (userData.isNullOrBlank()) "${Build.MANUFACTURER}:${Build.MODEL}"
                    else "${Build.MANUFACTURER}:${Build.MODEL}:$userData"
            }.run {
                // The returned endpoint ARN is the value that subscribeTopic and
                // unRegisterDeviceEndpoint take as endpointARN.
                createSNSClient().createPlatformEndpoint(this)?.endpointArn
            }
        } catch (e: RuntimeException) {
            Log.e(
                TAG,
                "FAILED: RegisterDeviceEndpoint('${fcmToken.substring(0, 50)}', '$userData')\n'${e.message}'",
                e
            )
            null
        }
    }

    fun subscribeTopic(topicArn: String?, endpointARN: String): String? {
        Log.v(TAG, "SubscribeTopic '$topicArn', '$endpointARN'")
        return try {
            // The "application" protocol delivers topic messages to the mobile endpoint. The
            // returned subscription ARN is what unSubscribeTopic takes later.
            createSNSClient().subscribe(topicArn, "application", endpointARN)?.subscriptionArn
        } catch (e: RuntimeException) {
            Log.e(TAG, "FAILED: SubscribeTopic '$topicArn', '$endpointARN'\n'${e.message}'", e)
            null
        }
    }

    /**
     * Returns nothing, so a failed delete shows only in the log.
     */
    fun unRegisterDeviceEndpoint(endpointARN: String) {
        Log.v(TAG, "UnRegisterDeviceEndpoint('$endpointARN')")
        try {
            createSNSClient().deleteEndpoint(DeleteEndpointRequest().apply {
                endpointArn = endpointARN
            })
        } catch (e: RuntimeException) {
            Log.e(TAG, "FAILED: UnRegisterDeviceEndpoint('$endpointARN')\n'${e.message}'", e)
        }
    }

    fun unSubscribeTopic(subscriptionArn: String): Boolean {
        Log.v(TAG, "UnSubscribeTopic('$subscriptionArn')")
        return try {
            createSNSClient().unsubscribe(subscriptionArn)
            // True means only that unsubscribe returned without throwing.
            true
        } catch (e: RuntimeException) {
            Log.e(TAG, "FAILED: UnSubscribeTopic('$subscriptionArn')\n'${e.message}'", e)
            false
        }
    }
}
