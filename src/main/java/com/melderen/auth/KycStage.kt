/*
 * Onboarding steps; OnboardingStepScreen maps each one to its screen.
 */
package com.melderen.auth

/**
 * KYC stages.
 */
enum class KycStage {
    CountrySelect, Phone, Name, IdType, IdCapture, FaceCapture, Pending
}
