/*
 * Uploads a local file or an in-memory byte array to the bucket set by initUpload, and returns a
 * result string built by buildReturnJson. initUpload must run first: it creates the OSS client and
 * sets the bucket and retry count that both upload paths read. Inputs larger than PART_SIZE go
 * through a multipart upload, and smaller ones through a single put. Each attempt runs inside an
 * RxJava Observable with retry. Because no scheduler is given, the call blocks on the calling
 * thread until the outcome is written into the returned string.
 */
package com.landaren.combo.upload.cn

import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest
import com.alibaba.sdk.android.oss.model.PartETag
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.UploadPartRequest
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.trace.H5LogProxy
import com.landaren.combo.upload.ByteWrapper
import com.landaren.combo.upload.UploadInterface
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import rx.Observable
import rx.Subscriber
import rx.functions.Action1

@Suppress("unused")
class OSSUploader: UploadInterface {
    /**
     * Stays null until initUpload runs. Both upload paths check for null rather than throwing.
     */
    private var client: OSSClient? = null
    private var bucketName: String = ""
    /**
     * This value is passed to Rx retry, which resubscribes after each failure up to this many
     * times. A retryCount of 2 allows at most 3 attempts.
     */
    private var retry: Long = 0

    /**
     * Each call replaces the client, bucket and retry count, and later uploads use the latest
     * values. The client authenticates with the given STS key, secret and token.
     */
    override fun initUpload(keyId: String, secret: String, token: String, endPoint: String, bucket: String, retryCount: Int) {
        client = OSSClient(ComboApplication.getContext(), endPoint,
                OSSStsTokenCredentialProvider(keyId, secret, token))
        bucketName = bucket
        retry = retryCount.toLong()
    }

    override fun uploadFile(taskId: Int, filePath: String, fileId: String): String {
        val file = File(filePath)
        if (!file.exists()) {
            return buildReturnJson(taskId, false, fileId, "file is not exist.")
        }
        // The comparison is strict. A file of exactly 102400 bytes takes the single-put path,
        // while a 250000-byte file goes multipart.
        return if (file.length() > PART_SIZE) {
            deliverPartUpload(taskId, FileInputStream(file), fileId)
        }
        else {
            // The whole file is read into memory before the request is built.
            val request = PutObjectRequest(bucketName, fileId, file.readBytes())
            simpleUpload(taskId, request, fileId)
        }
    }

    override fun uploadBuffer(taskId: Int, buffer: ByteWrapper, fileId: String): String {
        val data = buffer.data
        // An empty buffer is rejected before any network call is made.
        if (data.isEmpty()) {
            return buildReturnJson(taskId, false, fileId, "buffer is empty.")
        }
        return if (buffer.data.size > PART_SIZE) {
            deliverPartUpload(taskId, ByteArrayInputStream(buffer.data), fileId)
        }
        else {
            val request = PutObjectRequest(bucketName, fileId, buffer.data)
            simpleUpload(taskId, request, fileId)
        }
    }

    /**
     * The result starts as a failure, so it is returned if neither subscriber callback replaces
     * it. Subscribing runs the Observable synchronously here, so returnJson is final by the return
     * line.
     */
    private fun simpleUpload(taskId: Int, request: PutObjectRequest, fileId: String): String {
        var returnJson = buildReturnJson(taskId, false, fileId, "upload failed")
        Observable.create(object : Observable.OnSubscribe<String> {
            override fun call(subscriber: Subscriber<in String>) {
                // A null client gives a null result. That takes the error path and is retried like
                // a failed request.
                val result = client?.putObject(request)
                if (result != null && result.statusCode == 200) {
                    subscriber.onNext(buildReturnJson(taskId, true, fileId, ""))
                } else {
                    subscriber.onError(Exception("network error"))
                }
            }
        }).retry(retry).subscribe(object : Action1<String> {
            override fun call(t: String?) {
                H5LogProxy.recordEvent(mapOf(
                        "module" to "upload",
                        "file" to fileId,
                        "result" to true,
                        "taskId" to taskId,
                        "type" to "simple"))
                returnJson = t!!
            }
        }, object : Action1<Throwable> {
            override fun call(t: Throwable) {
                H5LogProxy.recordEvent(mapOf(
                        "module" to "upload",
                        "file" to fileId,
                        "result" to false,
                        "taskId" to taskId,
                        "type" to "simple",
                        "reason" to t.message))
                // A throwable without a message leaves the default "upload failed" result in
                // place.
                t.message?.let {
                    returnJson = buildReturnJson(taskId, false, fileId, it)
                }
            }
        })

        return returnJson
    }

    private fun deliverPartUpload(taskId: Int, inputStream: InputStream, fileId: String): String {
        var returnJson = buildReturnJson(taskId, false, fileId, "upload failed")
        try {
            // If initUpload never ran, this block is skipped and the default failed result is
            // returned.
            client?.let { client ->
                val multipartInitiationResult = client.initMultipartUpload(
                        InitiateMultipartUploadRequest(bucketName, fileId))
                // The multipart session starts once, outside the Observable. Every retry therefore
                // uploads its parts again under the same uploadId and the same part numbers.
                val uploadId = multipartInitiationResult.uploadId
                Observable.create(object : Observable.OnSubscribe<String> {
                    override fun call(subscriber: Subscriber<in String>) {
                        var currentPartNumber = 1
                        val partETags = mutableListOf<PartETag>()
                        // A single buffer is reused for every part. uploadPart finishes before the
                        // next read overwrites it.
                        val partData = ByteArray(PART_SIZE)
                        // Every attempt, a retry too, reads the parts from the first byte again.
                        if (inputStream is FileInputStream) inputStream.channel.position(0) else inputStream.reset()
                        // Read and upload parts until the stream is exhausted
                        do {
                            // Reads at most PART_SIZE bytes. A return of -1 means the input is
                            // exhausted and ends the loop.
                            val len = inputStream.read(partData)
                            if (len == -1) {
                                break
                            }
                            val uploadPartRequest = UploadPartRequest()
                            uploadPartRequest.bucketName = bucketName
                            uploadPartRequest.uploadId = uploadId
                            uploadPartRequest.objectKey = fileId
                            uploadPartRequest.partNumber = currentPartNumber
                            // A full read passes the buffer as is. A shorter read is trimmed so
                            // bytes left over from the previous part are not sent. A 250000-byte
                            // input becomes parts of 102400, 102400 and 45200 bytes.
                            uploadPartRequest.partContent = if (len == PART_SIZE) partData else partData.copyOf(len)
                            val uploadPartResult = client.uploadPart(uploadPartRequest)
                            // The completion request needs each part number paired with the ETag
                            // the server returned for that part.
                            partETags.add(PartETag(uploadPartRequest.partNumber, uploadPartResult.eTag))
                            currentPartNumber++
                        } while (true)

                        // Puts the ETags in ascending part-number order for the completion
                        // request.
                        partETags.sortWith(object : Comparator<PartETag> {
                            override fun compare(p0: PartETag, p1: PartETag): Int {
                                return p0.partNumber - p1.partNumber
                            }
                        })

                        val completeMultipartUploadResult = client.completeMultipartUpload(
                                CompleteMultipartUploadRequest(
                                        bucketName,
                                        fileId,
                                        uploadId,
                                        partETags))
                        // Only a 200 status counts as success. Any other status raises an error
                        // that triggers a retry of the whole part sequence.
                        if (completeMultipartUploadResult.statusCode == 200) {
                            subscriber.onNext(buildReturnJson(taskId, true, fileId, ""))
                        } else {
                            subscriber.onError(Exception("network error"))
                        }
                    }
                }).retry(retry).subscribe(object : Action1<String> {
                    override fun call(t: String?) {
                        H5LogProxy.recordEvent(mapOf(
                                "module" to "upload",
                                "file" to fileId,
                                "result" to true,
                                "taskId" to taskId,
                                "type" to "multi"))
                        // The success callback overwrites the default failure with the result
                        // emitted above.
                        returnJson = t!!
                    }

                }, object : Action1<Throwable> {
                    override fun call(t: Throwable) {
                        H5LogProxy.recordEvent(mapOf(
                                "module" to "upload",
                                "file" to fileId,
                                "result" to false,
                                "taskId" to taskId,
                                "type" to "multi",
                                "reason" to t.message))
                        t.message?.let {
                            returnJson = buildReturnJson(taskId, false, fileId, it)
                        }
                    }
                })
            }
        } finally {
            // The stream is closed on every path, even when no upload was attempted or starting it
            // threw. A failure to close does not change the result.
            try {
                inputStream.close()
            } catch (e: Exception) {
            }
        }
        return returnJson
    }

    companion object {
        /**
         * Sets 100 KiB, which is 102400 bytes. It serves both as the threshold for choosing
         * multipart and as the size of each part.
         */
        const val PART_SIZE = 100 * 1024
    }
}
