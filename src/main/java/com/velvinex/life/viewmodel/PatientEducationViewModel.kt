/*
 * Loads page content through one use case and turns it into carousel slides, FAQ pairs or contact
 * details for the screens observing it. loadContent chooses FaqCallback for FAQ requests and
 * ContentCallback otherwise. For ContentCallback it first records contactUsMode, which the
 * callback reads later to decide between parsing contact details and building a carousel. Because
 * contactUsMode is shared, ContentCallback acts on whichever value the most recent non-FAQ
 * loadContent call set. Both callbacks send an insight event, then post either a Failure with the
 * exception text or the parsed result.
 */
package com.velvinex.life.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinerio.analytics.EventsUtils
import com.brinerio.models.ContactUsModel
import com.brinerio.models.EducationCarouselModel
import com.brinerio.models.PageContentDataResponse
import com.brinerio.models.PageContentType
import com.brinerio.models.QuesAndAns
import com.brinerio.usecase.admin.PageContentUseCase
import com.brirotro.sdk.async.Fetcher
import com.brirotro.sdk.result.ApiResult
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class PatientEducationViewModel @Inject constructor(private val patientEducationUseCase: PageContentUseCase) :
    ViewModel() {
    /**
     * Only non-FAQ loadContent calls set this, and ContentCallback reads it when its result
     * arrives.
     */
    private var contactUsMode: Boolean = false
    var carouselResult = MutableLiveData<ApiResult<ArrayList<EducationCarouselModel>>>()
    var faqResult = MutableLiveData<ApiResult<ArrayList<QuesAndAns>>>()
    var contactUsResult = MutableLiveData<ApiResult<ContactUsModel>>()

    /**
     * Both callbacks are created once and reused for every load. They hold this view model so they
     * can reach its private parsers and LiveData.
     */
    private val contentCallback = ContentCallback(this)
    private val faqCallback = FaqCallback(this)

    // Contact details are read from fixed positions of the first page content.
    private fun parseContactUs(response: PageContentDataResponse) {
        // contentText indices 1, 2 and 4 supply title, number and email; indices 0 and 3 are not
        // read, and only the title is trimmed.
        val title = response!!.pageContents[0].contentText[1].value.trim()
        val contactNumber = response!!.pageContents[0].contentText[2].value
        val email = response!!.pageContents[0].contentText[4].value
        contactUsResult.value = ApiResult.Success(ContactUsModel(title, contactNumber, email))
    }

    // The first text of each page content is its title, the rest is joined by newlines.
    private fun buildContentList(errResult: PageContentDataResponse, isCarousel: Boolean) {
        val eduList = arrayListOf<EducationCarouselModel>()
        val faqList = arrayListOf<QuesAndAns>()
        // The loop is bounded by count, not by pageContents.size, so count must not exceed the
        // list length.
        for (i in 0 until errResult!!.count) {
            var title = ""
            var description = ""

            for (j in 0 until errResult.pageContents[i]!!.contentText.size) {
                if (j == 0) {
                    title = errResult.pageContents[i]!!.contentText[j].value
                } else {
                    // For example, texts [Q, A1, A2] give title Q and description "A1\nA2", while
                    // a content with a single text gets an empty description.
                    if (j == 1) {
                        description += errResult.pageContents[i]!!.contentText[j].value
                    } else {
                        description += "\n" + errResult.pageContents[i]!!.contentText[j].value
                    }
                }
            }
            if (isCarousel) {
                eduList.add(
                    EducationCarouselModel(
                        errResult.pageContents[i]!!.contentType,
                        description,
                        title,
                        errResult.pageContents[i]!!.contentImage
                    )
                )
                // Each item posts the same growing list again, so the final value holds every
                // item; when count is zero, nothing is posted at all.
                carouselResult.value = ApiResult.Success(eduList)
            } else {
                faqList.add(
                    QuesAndAns(
                        title, description
                    )
                )
                faqResult.value = ApiResult.Success(faqList)
            }
        }
    }

    fun loadContent(pageContentType: PageContentType, isFAQ: Boolean, isContactUs: Boolean) {
        viewModelScope.launch {
            if (isFAQ)
                patientEducationUseCase.fetch(pageContentType, faqCallback)
            else {
                contactUsMode = isContactUs
                patientEducationUseCase.fetch(pageContentType, contentCallback)
            }
        }
    }

    class ContentCallback(private val viewModel: PatientEducationViewModel) :
        Fetcher.Callback2<PageContentDataResponse> {
        override fun onError(throwable: Throwable) {
            EventsUtils.sendInsightEvent("ContentApiFailure")
            if (viewModel.contactUsMode)
                viewModel.contactUsResult.value = ApiResult.Failure(throwable.toString())
            else
                viewModel.carouselResult.value = ApiResult.Failure(throwable.toString())

        }

        override fun onSuccess(result: PageContentDataResponse) {
            EventsUtils.sendInsightEvent("ContentApiSuccess")
            if (viewModel.contactUsMode) {
                viewModel.parseContactUs(result)
            } else {
                viewModel.buildContentList(result, true)
            }
        }
    }

    class FaqCallback(private val viewModel: PatientEducationViewModel) :
        Fetcher.Callback2<PageContentDataResponse> {
        override fun onError(throwable: Throwable) {
            EventsUtils.sendInsightEvent("FaqApiFailure")
            viewModel.faqResult.value = ApiResult.Failure(throwable.toString())
        }

        override fun onSuccess(result: PageContentDataResponse) {
            EventsUtils.sendInsightEvent("FaqApiSuccess")
            viewModel.buildContentList(result, false)
        }
    }
}
